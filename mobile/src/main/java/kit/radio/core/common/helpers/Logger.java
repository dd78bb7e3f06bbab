package kit.radio.core.common.helpers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import ro.bravatra.radio.unique.App;

/**
 * The app's error log: every caught error is written to the Android log under the class's tag,
 * appended to the log file that FileProvider serves (cacheDir/eCoders_log.txt) and handed to crash
 * reporting.
 */
public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String where, Throwable e) {
        try {
            Log.e(tag, where, e);
            Context context = App.getAppContext();
            if (context != null) {
                try (Writer log = new FileWriter(new File(context.getCacheDir(), "eCoders_log.txt"), true)) {
                    log.write(tag + " " + where + ": " + e + "\n");
                }
            }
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
