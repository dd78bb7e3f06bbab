/*
 * Static logging helpers. Errors go to Crashlytics as a recorded exception plus a log line in the
 * form tag->msg(): message # cause; a null throwable logs only tag->msg.
 */
package ro.bravatra.radio.impuls;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogUtils {

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable th) {
        try {
            if (th != null) {
                FirebaseCrashlytics.getInstance().recordException(th);
                //---
                FirebaseCrashlytics.getInstance().log(tag + "->" + msg + "(): " + th.getMessage() + " # " + th.getCause());
            } else {
                FirebaseCrashlytics.getInstance().log(tag + "->" + msg);
            }
        } catch (Throwable th2) {
            // If logging itself fails, the trace goes to the standard error stream, so logging
            // never throws to its caller.
            th2.printStackTrace();
        }
    }

    /**
     * The compiler picks this overload for Exception arguments; it behaves the same as the
     * Throwable version.
     */
    public static void logError(String tag, String msg, Exception e) {
        try {
            if (e != null) {
                FirebaseCrashlytics.getInstance().recordException(e);
                //---
                FirebaseCrashlytics.getInstance().log(tag + "->" + msg + "(): " + e.getMessage() + " # " + e.getCause());
            } else {
                FirebaseCrashlytics.getInstance().log(tag + "->" + msg);
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

}
