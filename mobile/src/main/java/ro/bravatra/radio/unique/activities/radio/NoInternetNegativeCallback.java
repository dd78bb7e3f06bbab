package ro.bravatra.radio.unique.activities.radio;

/**
 * The "exit" button of the Splash's no-internet dialog.
 */
class NoInternetNegativeCallback extends SplashExitCallback {

    NoInternetNegativeCallback(SplashActivity activity) {
        super(activity);
    }
}
