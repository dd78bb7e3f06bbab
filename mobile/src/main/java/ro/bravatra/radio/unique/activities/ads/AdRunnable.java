package ro.bravatra.radio.unique.activities.ads;

import kit.radio.core.common.helpers.Logger;

/**
 * One tick of the general ad's countdown, on the main thread: shows the seconds left in the
 * toolbar and ends the ad at zero.
 */
class AdRunnable implements Runnable {

    private final GeneralAdActivity activity;

    AdRunnable(GeneralAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.remaining_seconds--;
            if (activity.remaining_seconds <= 0) {
                activity.endAd();
            } else {
                activity.toolbar_up.setTitle(String.valueOf(activity.remaining_seconds));
            }
        } catch (Throwable e) {
            Logger.error("AdRunnable", "run", e);
        }
    }
}
