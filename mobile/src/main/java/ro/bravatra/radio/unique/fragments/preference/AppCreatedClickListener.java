/*
 * Opens the author URL from the cached app config in an external viewer when the About author
 * entry is tapped.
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
 * About, author: the author's page from the server config, in the browser.
 */
class AppCreatedClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    AppCreatedClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Context context = fragment.getContext();
            AppConfig config = CacheClearer.getInstance().getConfig();
            // Nothing opens when the context, the config or the URL is missing or empty.
            if (context != null && config != null && config.authorUrl != null && !config.authorUrl.isEmpty()) {
                // ACTION_VIEW with an http URL is normally handled by a browser.
                AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(config.authorUrl)));
            }
        } catch (Throwable e) {
            Logger.error("AppCreatedClickListener", "onPreferenceClick", e);
        }
        // The click always counts as handled, even when no page opened.
        return true;
    }
}
