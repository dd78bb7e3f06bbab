package base.radio.app.core.navigation;

import android.app.Activity;
import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * Makes the setup screen (WelcomeActivity) show its station or stream panel again: each panel is
 * owed while its one-time flag is set (ScreenState).
 */
public final class SelectionHelper {

    private SelectionHelper() {
    }

    /** The station list is owed again, and so is the new station's stream. */
    public static void prepareStationSelection(Context context) {
        try {
            PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations", true);
            PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations_stream", true);
        } catch (Throwable e) {
            Logger.error("SelectionHelper", "prepareStationSelection", e);
        }
    }

    /** The selected station's stream list is owed again. */
    public static void prepareQualitySelection(Context context) {
        try {
            PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations_stream", true);
        } catch (Throwable e) {
            Logger.error("SelectionHelper", "prepareQualitySelection", e);
        }
    }

    /** The station (100) or stream (110) selector, with its panel owed again. */
    public static void openSelector(Activity activity, int id) {
        try {
            if (id == 100) {
                prepareStationSelection(activity);
            } else {
                prepareQualitySelection(activity);
            }
            Navigation.openSelector(activity, id, false);
        } catch (Throwable e) {
            Logger.error("SelectionHelper", "openSelector", e);
        }
    }
}
