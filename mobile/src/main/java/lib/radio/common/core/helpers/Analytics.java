package lib.radio.common.core.helpers;

import android.content.Context;
import android.util.Log;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.App;

/**
 * The app's event log (category, action, label). No analytics service is wired in, so events go
 * to the Android log, unless the user turned analytics off (setting "analytics_enable").
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String category, String action, String label) {
        try {
            Context context = App.getAppContext();
            if (context != null && !PreferenceUtils.getBooleanOrTrue(context, "analytics_enable")) {
                return;
            }
            Log.i("Analytics", category + " | " + action + " | " + label);
        } catch (Throwable e) {
            Logger.error("Analytics", "logEvent", e);
        }
    }

    public static void trackEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }

    public static void sendEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }
}
