/*
 * Opens the app's store page through ActivityUtils.openStore when the version entry is tapped.
 */
package ro.bravatra.radio.unique.fragments.preference;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * About, version: the app's store page, where an update shows.
 */
class AppVersionClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    AppVersionClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The package name is written out here, not read from the context.
            ActivityUtils.openStore(fragment.getContext(), "ro.bravatra.radio.impuls");
        } catch (Throwable e) {
            Logger.error("AppVersionClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
