package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the initial data load, on the main thread, no internet: the no-internet dialog.
 */
class InitialDataOfflineErrorRunnable implements Runnable {

    private final SplashActivity activity;

    InitialDataOfflineErrorRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SplashActivity.showNoInternetDialog(activity);
        } catch (Throwable e) {
            Logger.error("InitialDataOfflineErrorRunnable", "run", e);
        }
    }
}
