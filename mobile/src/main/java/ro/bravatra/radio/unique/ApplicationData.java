/*
 * Application subclass that ends the app and recovers if the app is reopened while ending.
 * endAllApp clears the keep-alive and initialized flags, creates delayedHandler and posts RELEASE,
 * which clears that handler ten seconds later. An activity created while the handler is still set
 * cancels the release and reinitializes the app. onActivityDestroyed calls endApplication once
 * keepAlive is off and no activities are counted.
 */
package ro.bravatra.radio.unique;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;

public class ApplicationData extends App {

    public static Bitmap cachedBitmap;

    /**
     * Runs as RELEASE on delayedHandler's looper; once the field is null, onActivityPreCreated
     * treats a new activity as a normal start rather than a reopen.
     */
    static void releaseHandler() {

        delayedHandler = null;
        System.gc();

    }

    // Only set between ending the app and its delayed release.
    private static Handler delayedHandler;

    // One Runnable for posting and removing the release: removeCallbacks matches by identity.
    private static final Runnable RELEASE = ApplicationData::releaseHandler;

    public static void endAllApp() {

        try {

            App.keepAlive = false;
            initialized = false;

            // The no-argument Handler binds to the calling thread's Looper; on a thread without
            // one it throws, the catch logs it, and no release is scheduled.
            ApplicationData.delayedHandler = new Handler();
            scheduleHandlerRelease();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().sendUnsentReports();

        } catch (Throwable e) {
            Logger.error("ApplicationData", "endAllApp", e);
        }

    }

    // Releases the handler ten seconds after the last call.
    public static synchronized void scheduleHandlerRelease() {

        try {

            // Removing before posting keeps a single pending release, so repeated calls push the
            // 10000 ms deadline back instead of queueing several.
            if (ApplicationData.delayedHandler != null) {
                ApplicationData.delayedHandler.removeCallbacks(RELEASE);
                ApplicationData.delayedHandler.postDelayed(RELEASE, 10000);
            }

        } catch (Throwable e) {
            Logger.error("ApplicationData", "endAllAppWaitForEnd", e);
        }

    }

    public static void endApplication(Activity activity) {

        try {

            Context context = App.getAppContext();

            // Without an application context nothing happens, not even finishing the passed
            // activity.
            if (context != null) {

                if (activity != null) {
                    AppUtils.finishActivity(activity);
                }

                if (!AppUtils.skipExitBroadcast(context)) {
                    BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.app.exit");
                }

                // The service exit command is sent even when the exit broadcast is skipped.
                BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_EXIT");

                App.exitRequested = true;

            }

        } catch (Throwable e) {
            Logger.error("ApplicationData", "endApplication", e);
        }

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        try {

            // The check follows the super call, so it uses the activity count as App leaves it
            // after this destroy.
            if (!keepAlive && activityCount <= 0) {
                ApplicationData.endApplication(null);
            }
        } catch (Throwable e) {
            Logger.error("ApplicationData", "onActivityDestroyed exception", e);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityPreCreated(activity, savedInstanceState);
        try {

            // The app is reopened while it was still ending.
            if (delayedHandler != null) {

                // Cancelling before clearing stops the pending release from running after the app
                // has been reinitialized.
                delayedHandler.removeCallbacks(RELEASE);
                delayedHandler = null;
                System.gc();

                App.reinitialize(this);

            }


        } catch (Throwable e) {
            Logger.error("ApplicationData", "onActivityPreCreated exception", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        delayedHandler = null;
    }

}
