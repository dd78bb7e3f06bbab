package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the final data load, on the main thread, no internet: the no-internet dialog.
 */
class FinalDataOfflineErrorRunnable implements Runnable {

    private final SplashActivity activity;

    FinalDataOfflineErrorRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SplashActivity.showNoInternetDialog(activity);
        } catch (Throwable e) {
            Logger.error("FinalDataOfflineErrorRunnable", "run", e);
        }
    }
}
