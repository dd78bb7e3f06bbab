package kit.radio.core.common.utils;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;

/**
 * The setup gate: a setup was started and not finished.
 */
public final class SetupChecker {

    private SetupChecker() {
    }

    public static boolean isSetupRequired(Context context) {
        return !PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_setup_completed");
    }
}
