package ro.bravatra.radio.unique.activities.ads;

import java.util.TimerTask;

import kit.radio.core.common.helpers.Logger;

/**
 * The YouTube ad's skip countdown, one tick a second: at zero the ad counts as finished (back
 * closes it) and the countdown stops.
 */
class SkipCountdownTask extends TimerTask {

    private final YoutubeAdActivity activity;

    SkipCountdownTask(YoutubeAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.skipSeconds > 0) {
                activity.skipSeconds--;
            }
            if (activity.skipSeconds <= 0) {
                activity.finished = true;
                activity.timer.cancel();
            }
        } catch (Throwable e) {
            Logger.error("SkipCountdownTask", "run", e);
        }
    }
}
