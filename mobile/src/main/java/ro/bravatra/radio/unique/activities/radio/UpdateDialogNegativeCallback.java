package ro.bravatra.radio.unique.activities.radio;

/**
 * The "exit" button of the Splash's update-required dialog.
 */
class UpdateDialogNegativeCallback extends SplashExitCallback {

    UpdateDialogNegativeCallback(SplashActivity activity) {
        super(activity);
    }
}
