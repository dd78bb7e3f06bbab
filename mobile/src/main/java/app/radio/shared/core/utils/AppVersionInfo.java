/*
 * Reads the installed package's version code and name from the package manager, and builds the
 * message notification text from the app name and that version name. Each method logs any failure
 * and falls back to 0 or an empty string instead of throwing.
 */
package app.radio.shared.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.core.utils.NotificationSettings;
import ro.bravatra.radio.impuls.R;

/**
 * The installed app's version, read from the package manager.
 */
public class AppVersionInfo {

    public AppVersionInfo() {
    }

    private PackageInfo info(Context context) throws Exception {
        // The app looks itself up by its own package name; flags 0 asks for no extra package
        // details.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public int getVersionCode(Context context) {
        try {
            return info(context).versionCode;
        } catch (Throwable e) {
            Logger.error("AppVersionInfo", "getVersionCode", e);
        }
        return 0;
    }

    public String getVersionName(Context context) {
        try {
            return info(context).versionName;
        } catch (Throwable e) {
            Logger.error("AppVersionInfo", "getVersionName", e);
        }
        return "";
    }

    // The text of a message notification: a new message for this app and version, in the
    // notifications' language.
    public String getMessageText(Context context) {
        try {
            // Any language code other than "ro", compared ignoring case, picks the default string.
            boolean romanian = NotificationSettings.getLanguage(context).equalsIgnoreCase("ro");
            // An unreadable version name comes in as getVersionName's empty string, so the text is
            // still built.
            return context.getString(romanian ? R.string.gcm_message_text_ro : R.string.gcm_message_text, context.getString(R.string.app_name), getVersionName(context));
        } catch (Throwable e) {
            Logger.error("AppVersionInfo", "getMessageText", e);
        }
        return "";
    }
}
