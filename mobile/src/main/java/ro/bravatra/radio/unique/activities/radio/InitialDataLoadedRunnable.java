package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the initial data load, on the main thread, success: the next step of the start.
 */
class InitialDataLoadedRunnable implements Runnable {

    private final SplashActivity activity;

    InitialDataLoadedRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.validateSetup(false);
        } catch (Throwable e) {
            Logger.error("InitialDataLoadedRunnable", "run", e);
        }
    }
}
