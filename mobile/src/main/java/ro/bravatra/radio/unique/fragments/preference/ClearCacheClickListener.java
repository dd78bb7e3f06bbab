/*
 * Sets the flag that asks for the cache to be cleared and marks the entry as pending.
 */
package ro.bravatra.radio.unique.fragments.preference;

import androidx.preference.Preference;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import radio.core.app.base.storage.CacheDatabase;
import ro.bravatra.radio.impuls.R;

/**
 * About, cache size: marks the cache for clearing at the next start and says so in the summary.
 */
class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;
    private final Preference preference;

    ClearCacheClickListener(SettingsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        try {
            // This only writes the flag value 1; no data is deleted here.
            PreferenceUtils.putLong(fragment.getContext(), CacheDatabase.PREF_CLEAR, 1L);
            preference.setSummary(R.string.delete_cache_tobe);
            // Removing the listener makes further taps do nothing until the screen sets it again.
            preference.setOnPreferenceClickListener(null);
        } catch (Throwable e) {
            Logger.error("ClearCacheClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
