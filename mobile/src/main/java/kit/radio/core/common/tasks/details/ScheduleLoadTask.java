package kit.radio.core.common.tasks.details;

import android.content.Context;

import org.json.JSONObject;

import kit.radio.core.common.model.details.items.ScheduleItem;

/**
 * Loads a show's details (item/schedule/&lt;id&gt;), with its program, DJs and catch-ups, for the
 * open details screen.
 */
public class ScheduleLoadTask extends DetailsLoadTask<ScheduleItem> {

    private final long id;

    public ScheduleLoadTask(Context context, int sectionType, long id, int scheduleDay, boolean fromCache) {
        super(context, null, "schedule", id, fromCache);
        this.id = id;
    }

    @Override
    protected String getPath() {
        return "item/schedule/" + id;
    }

    @Override
    protected ScheduleItem parse(JSONObject json) {
        return ScheduleItem.fromJson(json);
    }
}
