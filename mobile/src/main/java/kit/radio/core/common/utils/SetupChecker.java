package kit.radio.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import lib.radio.common.core.utils.ScreenState;
import lib.radio.core.common.data.cache.CacheManager;

/**
 * The gates of the start: whether the setup screens (WelcomeActivity) must run before the main
 * screen, and whether the device is on mobile data.
 */
public final class SetupChecker {

    private SetupChecker() {
    }

    /** A setup was started (setup_completed stored false) and not finished. */
    public static boolean checkSetupRequired(Context context) {
        return !PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_setup_completed");
    }

    public static boolean isSetupRequired(Context context) {
        return checkSetupRequired(context);
    }

    /** A setup panel is still owed (language, station, stream, notifications, notice). */
    public static boolean checkSetupPending(Context context) {
        try {
            return ScreenState.needsLanguage(context) || ScreenState.hasNetworks(context)
                    || ScreenState.hasStreams(context) || ScreenState.needsNotifications(context)
                    || ScreenState.hasUnofficial(context);
        } catch (Throwable e) {
            Logger.error("SetupChecker", "checkSetupPending", e);
        }
        return false;
    }

    /** An unfinished setup with the stations already loaded goes back to setup before loading. */
    public static boolean checkFirstLoadSetup(Context context) {
        try {
            return checkSetupRequired(context) && !CacheManager.networksCache().getList().isEmpty();
        } catch (Throwable e) {
            Logger.error("SetupChecker", "checkFirstLoadSetup", e);
        }
        return false;
    }

    public static boolean isMobileConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Throwable e) {
            Logger.error("SetupChecker", "isMobileConnection", e);
        }
        return false;
    }
}
