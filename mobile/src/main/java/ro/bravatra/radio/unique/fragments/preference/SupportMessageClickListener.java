/*
 * Asks the hosting drawer activity to switch to its messages screen when the preference is tapped.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.app.Activity;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;

/**
 * Support, message: the messages screen (screen 190) of the drawer that hosts the settings.
 */
class SupportMessageClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Package-visible so the settings code can refer to the same screen number that is passed to
     * openScreen.
     */
    static final int SCREEN_MESSAGES = 190;

    private final SettingsPreferenceFragment fragment;

    SupportMessageClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Activity activity = fragment.getActivity();
            // The instanceof check also rules out a null activity, so a detached fragment or any
            // other host makes the tap a no-op.
            if (activity instanceof DrawerActivity) {
                ((DrawerActivity) activity).openScreen(SCREEN_MESSAGES, true);
            }
        } catch (Throwable e) {
            Logger.error("SupportMessageClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
