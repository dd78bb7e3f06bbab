/*
 * Static wrappers over the default SharedPreferences. Each read or write catches its own failure
 * and logs it under TAG. After a failure, a read returns the default it would have used. Writes
 * use apply, so the in-memory value changes at once and reaches the disk later. getFlag, isEnabled
 * and setBoolean only forward to the main methods.
 */
package core.app.shared.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kit.radio.core.common.helpers.Logger;

/**
 * The app's default SharedPreferences, the same file the settings screens write. One-time flags
 * (keys starting with "SavedOneTimeVariables_") read as true until they are written.
 */
public final class PreferenceUtils {

    private static final String TAG = "PreferenceUtils";
    private static final String ONE_TIME_PREFIX = "SavedOneTimeVariables_";

    private PreferenceUtils() {
    }

    /**
     * The lookup runs on every call. The framework caches the instance for each file, so every
     * helper shares the same map.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key) {
        // Example: "SavedOneTimeVariables_intro", never written, reads true; "sound", never
        // written, reads false. A null key gets false as its default.
        boolean defaultValue = key != null && key.startsWith(ONE_TIME_PREFIX);
        try {
            return prefs(context).getBoolean(key, defaultValue);
        } catch (Throwable e) {
            Logger.error(TAG, "getBoolean", e);
        }
        // This is also reached when getBoolean throws, for example a ClassCastException when a
        // non-boolean is stored under the key.
        return defaultValue;
    }

    public static boolean getFlag(Context context, String key) {
        return getBoolean(context, key);
    }

    public static boolean getBooleanOrTrue(Context context, String key) {
        try {
            // Unlike getBoolean, this defaults to true for every key, whatever its prefix.
            return prefs(context).getBoolean(key, true);
        } catch (Throwable e) {
            Logger.error(TAG, "getBooleanOrTrue", e);
        }
        return true;
    }

    public static boolean isEnabled(Context context, String key) {
        return getBooleanOrTrue(context, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            // apply does not wait for the disk, so a read right after this in the same process
            // already sees the new value.
            prefs(context).edit().putBoolean(key, value).apply();
        } catch (Throwable e) {
            Logger.error(TAG, "putBoolean", e);
        }
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        try {
            // A value of another type stored under the key makes getString throw, and the caller's
            // default comes back.
            return prefs(context).getString(key, defaultValue);
        } catch (Throwable e) {
            Logger.error(TAG, "getString", e);
        }
        return defaultValue;
    }

    public static void putString(Context context, String key, String value) {
        try {
            prefs(context).edit().putString(key, value).apply();
        } catch (Throwable e) {
            Logger.error(TAG, "putString", e);
        }
    }

    public static int getInt(Context context, String key, int defaultValue) {
        try {
            // A long or other non-int stored under the key throws here and falls back to
            // defaultValue.
            return prefs(context).getInt(key, defaultValue);
        } catch (Throwable e) {
            Logger.error(TAG, "getInt", e);
        }
        return defaultValue;
    }

    public static void putInt(Context context, String key, int value) {
        try {
            // Writing an int replaces any value of another type, so getLong or getString on the
            // same key will then fail over to its default.
            prefs(context).edit().putInt(key, value).apply();
        } catch (Throwable e) {
            Logger.error(TAG, "putInt", e);
        }
    }

    public static long getLong(Context context, String key, long defaultValue) {
        try {
            // A stored int is not widened to long; the type mismatch throws and defaultValue is
            // returned.
            return prefs(context).getLong(key, defaultValue);
        } catch (Throwable e) {
            Logger.error(TAG, "getLong", e);
        }
        return defaultValue;
    }

    public static void putLong(Context context, String key, long value) {
        try {
            prefs(context).edit().putLong(key, value).apply();
        } catch (Throwable e) {
            Logger.error(TAG, "putLong", e);
        }
    }
}
