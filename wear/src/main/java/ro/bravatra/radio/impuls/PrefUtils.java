/*
 * Reads, writes, removes and lists entries in the app's default SharedPreferences through static
 * helpers that take a Context on each call. Each reader starts from a default value and returns it
 * when the context is null; otherwise it asks the store, passing that default as the fallback. In
 * readers and setters, exceptions are caught and logged, such as reading a key stored under
 * another type, so callers get the default instead of a crash. Setters stage each change and call
 * apply(). Nothing is cached between calls.
 */
package ro.bravatra.radio.impuls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Map;

public class PrefUtils {
    private static final String TAG = "PrefUtils";
    /**
     * Gates the detailed per-call debug logs; the failure logs inside catch blocks are written
     * regardless. As a static boolean it starts false.
     */
    private static boolean logIt;

    /**
     * A missing key or a null context gives the empty string.
     */
    public static String getPrefValue(Context context, String s) {
        String value = "";
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getString(s, value);
                if (logIt) LogUtils.logDebug(TAG, "getPrefValue " + s + "=" + value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValue s=" + s + " exception");
            }
        }
        return value;
    }

    public static String getPrefValue(Context context, String s, String defaultVal) {
        String value = defaultVal;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getString(s, value);
                if (logIt) LogUtils.logDebug(TAG, "getPrefValue " + s + "=" + value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValue s=" + s + " defaultVal=" + defaultVal + " exception");
            }
        }
        return value;
    }

    /**
     * When the read fails, the default false is written back over the key. For example, a key
     * holding the string "yes" makes getBoolean throw, so the method returns false and stores
     * false, and later reads then succeed.
     */
    public static boolean getPrefValueBool(Context context, String s) {
        boolean value = false;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(s, value);
                if (logIt) LogUtils.logDebug(TAG, "getPrefValueBool " + s + "=" + value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueBool s=" + s + " exception");
                setPrefValue(context, s, value);
            }
        }
        return value;
    }

    /**
     * Same as getPrefValueBool but with true as the default, both for a missing key and for the
     * value written back after a failed read.
     */
    public static boolean getPrefValueBoolTrue(Context context, String s) {
        boolean value = true;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(s, value);
                if (logIt) LogUtils.logDebug(TAG, "getPrefValueBoolTrue " + s + "=" + value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueBoolTrue s=" + s + " exception");
                setPrefValue(context, s, value);
            }
        }
        return value;
    }

    /**
     * A key stored as another type, such as a long, makes getInt throw; the exception is caught
     * and 0 is returned.
     */
    public static int getPrefValueInt(Context context, String s) {
        int value = 0;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getInt(s, value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=0l exception");
            }
        }
        if (logIt) LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=" + value);
        return value;
    }

    /**
     * Reads the entry as an int and narrows it, so values outside -32768..32767 wrap: a stored
     * 70000 comes back as 4464 (70000 - 65536).
     */
    public static short getPrefValueShort(Context context, String s) {
        short value = 0;
        if (context != null) {
            try {
                value = (short)PreferenceManager.getDefaultSharedPreferences(context).getInt(s, value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=0l exception");
            }
        }
        if (logIt) LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=" + value);
        return value;
    }

    /**
     * defaultVal is returned both when the key is missing and when the read throws.
     */
    public static int getPrefValueInt(Context context, String s, int defaultVal) {
        int value = defaultVal;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getInt(s, value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=0l exception");
            }
        }
        if (logIt) LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=" + value);
        return value;
    }

    /**
     * Delegates with 0 boxed as the Long default.
     */
    public static long getPrefValueLong(Context context, String s) {
        return getPrefValueLong(context, s, 0l);
    }

    /**
     * The Long default is unboxed for getLong, the result is boxed back into value, and it is
     * unboxed again on return.
     */
    public static long getPrefValueLong(Context context, String s, Long defaultVal) {
        Long value = defaultVal;
        if (context != null) {
            try {
                value = PreferenceManager.getDefaultSharedPreferences(context).getLong(s, value);
            } catch (Throwable e) {
                LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=0l exception");
            }
        }
        if (logIt) LogUtils.logDebug(TAG, "getPrefValueLong " + s + "=" + value);
        return value;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * following get sees the new value, but this method neither waits for the disk write nor
     * reports its failure.
     */
    public static void setPrefValue(Context context, String s, String prefval) {
        try {
            if (context != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString(s, prefval);
                editor.apply();
            }
            if (logIt) LogUtils.logDebug(TAG, "setPrefValue " + s + "=" + prefval);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, "setPrefValue s=" + s + " exception");
        }
    }

    /**
     * prefval is unboxed for putLong.
     */
    public static void setPrefValue(Context context, String s, Long prefval) {
        try {
            if (context != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putLong(s, prefval);
                editor.apply();
            }
            if (logIt) LogUtils.logDebug(TAG, "setPrefValue " + s + "=" + prefval);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, "setPrefValue s=" + s + " exception");
        }
    }

    public static void setPrefValue(Context context, String s, int prefval) {
        try {
            if (context != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt(s, prefval);
                editor.apply();
            }
            if (logIt) LogUtils.logDebug(TAG, "setPrefValue " + s + "=" + prefval);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, "setPrefValue s=" + s + " exception");
        }
    }

    public static void setPrefValue(Context context, String s, boolean flag) {
        try {
            if (context != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean(s, flag);
                editor.apply();
            }
            if (logIt) LogUtils.logDebug(TAG, "setPrefValue " + s + "=" + flag);
        } catch (Throwable e) {
            LogUtils.logDebug(TAG, "setPrefValue s=" + s + " flag=" + flag + " exception");
        }
    }

    /**
     * Unlike the setters, this method has no exception handling. Removing a key that is absent
     * leaves the preferences unchanged.
     */
    public static void removePrefValue(Context context, String s) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(s);
            editor.apply();
        }
        if (logIt) LogUtils.logDebug(TAG, "removePrefValue " + s);
    }

    /**
     * Returns keys, not values, whose names begin with startsWith; an empty prefix matches every
     * key. A null context gives an empty list.
     */
    public static ArrayList<String> getAll(Context context, String startsWith) {
        if (logIt) LogUtils.logDebug(TAG, "getAll startsWith=" + startsWith);
        ArrayList<String> results = new ArrayList<>();
        if (context != null) {
            // getAll() returns every entry whatever its value type; only the keys are examined.
            final Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet())
                if (entry.getKey().startsWith(startsWith))
                    results.add(entry.getKey());
        }
        return results;
    }

    /**
     * An empty notContaining is found in every string, so it rejects all keys and the result is
     * empty.
     */
    public static ArrayList<String> getAllNot(Context context, String startWith, String notContaining) {
        // Keeps keys that start with startWith and do not contain notContaining anywhere.
        if (logIt) LogUtils.logDebug(TAG, "getAllNot not startsWith=" + startWith);
        ArrayList<String> results = new ArrayList<>();
        if (context != null) {
            final Map<String, ?> allEntries = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            for (Map.Entry<String, ?> entry : allEntries.entrySet())
                if (entry.getKey().startsWith(startWith) && !entry.getKey().contains(notContaining))
                    results.add(entry.getKey());
        }
        return results;
    }
}
