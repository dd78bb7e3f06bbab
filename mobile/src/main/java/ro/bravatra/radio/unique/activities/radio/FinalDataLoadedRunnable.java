package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the final data load, on the main thread, success: the next step of the start.
 */
class FinalDataLoadedRunnable implements Runnable {

    private final SplashActivity activity;

    FinalDataLoadedRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.continueWithAds();
        } catch (Throwable e) {
            Logger.error("FinalDataLoadedRunnable", "run", e);
        }
    }
}
