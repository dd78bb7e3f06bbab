/*
 * Static helpers for connectivity and foreground state. The two system queries catch any failure,
 * log it and answer false, so callers always get a plain boolean.
 */
package core.app.lib.base.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;

/**
 * Network and foreground checks. isOnline reads the flag kept by App's connectivity callback;
 * isNetworkAvailable asks the system now.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Nothing is asked of the system here, so the answer is only as recent as the last write to
     * that flag.
     */
    public static boolean isOnline() {
        return PlaybackState.isOnline;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // cm can be null, and getActiveNetworkInfo gives null when there is no default
            // network; both cases count as unavailable.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // A network that exists but is not yet connected counts as unavailable.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            Logger.error("NetworkUtils", "isNetworkAvailable", e);
        }
        return false;
    }

    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // A null process list is treated as being in the background.
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Both conditions must hold, so a foreground process with a different name (for
                // example "pkg:remote") does not count.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error("NetworkUtils", "isAppInForeground", e);
        }
        return false;
    }
}
