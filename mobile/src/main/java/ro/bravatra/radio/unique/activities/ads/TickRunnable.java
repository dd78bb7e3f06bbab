package ro.bravatra.radio.unique.activities.ads;

import kit.radio.core.common.helpers.Logger;

/**
 * One tick of the media ad's countdown, on the main thread: shows the seconds left in the toolbar
 * and ends the ad at zero.
 */
class TickRunnable implements Runnable {

    private final MediaAdActivity activity;

    TickRunnable(MediaAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.secondsLeft--;
            if (activity.secondsLeft <= 0) {
                activity.endAd();
            } else {
                activity.toolbar.setTitle(String.valueOf(activity.secondsLeft));
            }
        } catch (Throwable e) {
            Logger.error("TickRunnable", "run", e);
        }
    }
}
