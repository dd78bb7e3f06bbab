package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the minimal data load, on the main thread, success: the next step of the start.
 */
class MinimalDataLoadedRunnable implements Runnable {

    private final SplashActivity activity;

    MinimalDataLoadedRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.validateSetup(true);
        } catch (Throwable e) {
            Logger.error("MinimalDataLoadedRunnable", "run", e);
        }
    }
}
