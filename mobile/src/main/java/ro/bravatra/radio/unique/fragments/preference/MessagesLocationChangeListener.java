package ro.bravatra.radio.unique.fragments.preference;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;

/**
 * The sender's name or location: the title shows the new value as "title (value)", or the plain
 * title when it is empty.
 */
class MessagesLocationChangeListener implements Preference.OnPreferenceChangeListener {

    private final String baseTitle;

    MessagesLocationChangeListener(String baseTitle) {
        this.baseTitle = baseTitle;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            String value = newValue == null ? "" : newValue.toString();
            preference.setTitle(value.isEmpty() ? baseTitle : baseTitle + " (" + value + ")");
        } catch (Throwable e) {
            Logger.error("MessagesLocationChangeListener", "onPreferenceChange", e);
        }
        return true;
    }
}
