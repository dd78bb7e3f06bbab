package lib.app.core.radio.player.schedule;

import kit.radio.core.common.model.details.items.ScheduleItem;

/**
 * The show that the player is on: set by the queue when a show's catch-up plays, read by the
 * queue panel to mark it.
 */
public class ScheduleManager {

    private static final ScheduleManager INSTANCE = new ScheduleManager();
    private ScheduleItem currentItem = new ScheduleItem();

    public static ScheduleManager getInstance() {
        return INSTANCE;
    }

    public ScheduleItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ScheduleItem item) {
        currentItem = item != null ? item : new ScheduleItem();
    }
}
