package ro.bravatra.radio.unique.activities.ads;

import java.util.TimerTask;

import kit.radio.core.common.helpers.Logger;

/**
 * The video ad's skip countdown, one tick a second: at zero the ad counts as completed (back
 * closes it) and the countdown stops.
 */
class CountdownTask extends TimerTask {

    private final VideoAdActivity activity;

    CountdownTask(VideoAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.secondsToSkip > 0) {
                activity.secondsToSkip--;
            }
            if (activity.secondsToSkip <= 0) {
                activity.adCompleted = true;
                activity.timer.cancel();
            }
        } catch (Throwable e) {
            Logger.error("CountdownTask", "run", e);
        }
    }
}
