package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the minimal data load, on the main thread, no internet: the no-internet dialog.
 */
class MinimalDataOfflineErrorRunnable implements Runnable {

    private final SplashActivity activity;

    MinimalDataOfflineErrorRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SplashActivity.showNoInternetDialog(activity);
        } catch (Throwable e) {
            Logger.error("MinimalDataOfflineErrorRunnable", "run", e);
        }
    }
}
