/*
 * Content provider that serves a single read-only log file from the app cache directory; insert,
 * update, delete and query do nothing and report that nothing was changed or found.
 */
package ro.bravatra.radio.shared.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
    /**
     * Names the log file, though openFile ignores the URI path and serves the same file for any
     * URI.
     */
    public static final Uri LOG_URI = Uri.parse("content://ro.bravatra.radio.impuls/eCoders_log.txt");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            Context context = getContext();
            if (context != null) {
                // Always serves the log file from the cache directory, read-only
                return ParcelFileDescriptor.open(new File(context.getCacheDir(), "eCoders_log.txt"), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        } catch (Throwable throwable) {
            Log.e("FileProvider", "openFile", throwable);
        }
        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
