package kit.radio.core.common.helpers;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's error log: every caught error is written to the Android log under the class's tag and
 * handed to crash reporting.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String where, Throwable e) {
        try {
            Log.e(tag, where, e);
            if (e != null) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Throwable ignored) {
            // logging never throws to its caller
        }
    }

    public static void logError(String tag, String where, Throwable e) {
        error(tag, where, e);
    }

    public static void info(String tag, String message, Throwable e) {
        try {
            Log.i(tag, message, e);
        } catch (Throwable ignored) {
            // logging never throws to its caller
        }
    }
}
