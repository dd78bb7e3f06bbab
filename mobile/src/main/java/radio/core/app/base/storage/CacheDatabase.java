package radio.core.app.base.storage;

import android.content.Context;

import java.io.File;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The app's stored cache: its databases and its cache folder. The settings screen marks it for
 * clearing (pref "cacheDB" = 1); the next start clears it.
 */
public class CacheDatabase {

    public static final String PREF_CLEAR = "cacheDB";

    private static CacheDatabase instance;

    private final Context context;

    private CacheDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CacheDatabase(context);
        }
        return instance;
    }

    /** Bytes in the app's database files. */
    public long getCacheSize() {
        long size = 0;
        try {
            for (String name : context.databaseList()) {
                size += context.getDatabasePath(name).length();
            }
        } catch (Throwable e) {
            Logger.error("CacheDatabase", "getCacheSize", e);
        }
        return size;
    }

    /** At start: clears the databases and the cache folder when the settings marked them. */
    public void clearIfMarked() {
        try {
            if (PreferenceUtils.getLong(context, PREF_CLEAR, -1L) == 1) {
                for (String name : context.databaseList()) {
                    context.deleteDatabase(name);
                }
                delete(context.getCacheDir(), false);
                PreferenceUtils.putLong(context, PREF_CLEAR, -1L);
            }
        } catch (Throwable e) {
            Logger.error("CacheDatabase", "clearIfMarked", e);
        }
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
