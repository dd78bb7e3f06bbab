package app.radio.shared.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import kit.radio.core.common.helpers.Logger;

/**
 * The installed app's version, read from the package manager.
 */
public class AppVersionInfo {

    public AppVersionInfo() {
    }

    private PackageInfo info(Context context) throws Exception {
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
}
