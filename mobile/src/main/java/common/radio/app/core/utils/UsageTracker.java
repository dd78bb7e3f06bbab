package common.radio.app.core.utils;

import android.content.Context;

import kit.radio.core.common.helpers.Logger;

/**
 * How long the app has been with the user: the minutes since it was installed on this device. The
 * feedback and rate screens stop offering themselves past a number of minutes.
 */
public final class UsageTracker {

    private UsageTracker() {
    }

    public static long getMinutes(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return Math.max(0, (System.currentTimeMillis() - installed) / 60000L);
        } catch (Throwable e) {
            Logger.error("UsageTracker", "getMinutes", e);
        }
        return 0;
    }
}
