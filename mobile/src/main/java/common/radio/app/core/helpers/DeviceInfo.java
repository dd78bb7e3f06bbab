package common.radio.app.core.helpers;

import android.content.Context;
import android.provider.Settings;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The id the app sends with every post to the content server: "android-" plus ANDROID_ID, kept
 * in the preferences once made.
 */
public class DeviceInfo {

    private static final String KEY = "deviceUID";

    public DeviceInfo() {
    }

    public String getDeviceId(Context context) {
        try {
            String id = PreferenceUtils.getString(context, KEY, null);
            if (id == null || id.isEmpty()) {
                id = "android-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                PreferenceUtils.putString(context, KEY, id);
            }
            return id;
        } catch (Throwable e) {
            Logger.error("DeviceInfo", "getDeviceId", e);
        }
        return "";
    }
}
