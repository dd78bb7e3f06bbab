package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the initial data load, on the main thread, a server error: the server-problems dialog.
 */
class InitialDataErrorRunnable implements Runnable {

    private final SplashActivity activity;

    InitialDataErrorRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SplashActivity.showServerProblemsDialog(activity);
        } catch (Throwable e) {
            Logger.error("InitialDataErrorRunnable", "run", e);
        }
    }
}
