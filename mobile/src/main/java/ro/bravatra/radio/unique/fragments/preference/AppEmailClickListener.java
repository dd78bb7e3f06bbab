/*
 * Builds a send intent addressed to the cached contact e-mail with its subject and shows a
 * chooser, when the About e-mail entry is tapped.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import radiokit.library.app.core.entities.models.contact.ContactConfig;
import ro.bravatra.radio.impuls.R;

/**
 * About, e-mail: an e-mail to the station's address from the server config, in an app the user
 * picks.
 */
class AppEmailClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    AppEmailClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Context context = fragment.getContext();
            ContactConfig contact = CacheClearer.getInstance().getContactConfig();
            // The e-mail is only composed when a context and a non-empty address are present.
            if (context != null && contact != null && contact.email != null && !contact.email.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that claim to handle e-mail.
                intent.setType("message/rfc822");
                // EXTRA_EMAIL takes an array of recipients, here with a single address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.email});
                // The subject is passed as stored, even when it is null.
                intent.putExtra(Intent.EXTRA_SUBJECT, contact.emailSubject);
                // The chooser asks the user for an app each time rather than using a default.
                AppUtils.startActivity(context, Intent.createChooser(intent, context.getString(R.string.settings_category_app_email_choose)));
            }
        } catch (Throwable e) {
            Logger.error("AppEmailClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
