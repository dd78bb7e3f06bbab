package lib.radio.app.core.helpers;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;

/**
 * The sender's name and location on the messages to the studio, as the messages screen and the
 * settings store them (settings messages_name, messages_location).
 */
public final class UserDetails {

    private UserDetails() {
    }

    public static String getName(Context context) {
        return PreferenceUtils.getString(context, "messages_name", "");
    }

    public static String getLocation(Context context) {
        return PreferenceUtils.getString(context, "messages_location", "");
    }
}
