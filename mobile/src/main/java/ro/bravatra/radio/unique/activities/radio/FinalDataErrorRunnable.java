package ro.bravatra.radio.unique.activities.radio;

import kit.radio.core.common.helpers.Logger;

/**
 * After the final data load, on the main thread, a server error: the server-problems dialog.
 */
class FinalDataErrorRunnable implements Runnable {

    private final SplashActivity activity;

    FinalDataErrorRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            SplashActivity.showServerProblemsDialog(activity);
        } catch (Throwable e) {
            Logger.error("FinalDataErrorRunnable", "run", e);
        }
    }
}
