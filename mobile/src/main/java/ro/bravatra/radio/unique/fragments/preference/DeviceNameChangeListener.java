/*
 * Shows a preference's new value as its summary and accepts the change.
 */
package ro.bravatra.radio.unique.fragments.preference;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;

/**
 * The device name: the summary shows the new name.
 */
class DeviceNameChangeListener implements Preference.OnPreferenceChangeListener {

    /**
     * The listener keeps no state, so a single shared instance serves every preference.
     */
    static final DeviceNameChangeListener INSTANCE = new DeviceNameChangeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            preference.setSummary(newValue == null ? "" : newValue.toString());
        } catch (Throwable e) {
            Logger.error("DeviceNameChangeListener", "onPreferenceChange", e);
        }
        // Returning true lets the preference save the new value.
        return true;
    }
}
