package ro.bravatra.radio.unique.activities.radio;

/**
 * The "exit" button of the Splash's server-problems dialog.
 */
class ServerProblemsNegativeCallback extends SplashExitCallback {

    ServerProblemsNegativeCallback(SplashActivity activity) {
        super(activity);
    }
}
