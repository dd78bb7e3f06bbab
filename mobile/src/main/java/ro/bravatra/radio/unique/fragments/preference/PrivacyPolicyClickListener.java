/*
 * Opens the privacy policy address from the cached app config with a view intent, so the system
 * picks the app that shows it. The fragment is kept so the context is read at click time, when the
 * fragment may already be detached.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.shared.app.model.config.settings.AppConfig;

/**
 * Support, privacy policy: the policy page from the server config, in the browser.
 */
class PrivacyPolicyClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    PrivacyPolicyClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Anything thrown, including by the intent launch, is only logged, so a tap can never
        // crash the settings screen.
        try {
            Context context = fragment.getContext();
            AppConfig config = CacheClearer.getInstance().getConfig();
            // A detached fragment, no cached config, or a null or empty address makes the tap do
            // nothing; it is still reported as handled.
            if (context != null && config != null && config.privacyUrl != null && !config.privacyUrl.isEmpty()) {
                AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(config.privacyUrl)));
            }
        } catch (Throwable e) {
            Logger.error("PrivacyPolicyClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
