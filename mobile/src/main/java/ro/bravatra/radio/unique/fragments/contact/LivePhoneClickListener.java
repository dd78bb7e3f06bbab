/*
 * On a click, logs an analytics event with the configured live phone number and opens the dialer
 * filled in with that number. ACTION_DIAL only fills in the number, and the user still places the
 * call.
 */
package ro.bravatra.radio.unique.fragments.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.helpers.Analytics;
import radiokit.library.app.core.entities.models.contact.ContactConfig;
import ro.bravatra.radio.impuls.R;

/**
 * The live (on-air) phone row of the general contact tab: dials the studio's live number.
 */
class LivePhoneClickListener implements View.OnClickListener {

    private final ContactGeneralFragment fragment;
    private final ContactConfig config;

    LivePhoneClickListener(ContactGeneralFragment fragment, ContactConfig config) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        try {
            // The event is logged before the dialer opens, so it is recorded even if starting the
            // dialer then fails.
            Analytics.logEvent(fragment.getString(R.string.analytics_category_contact_quick), "Telefon live", config.livePhone);
            // The tel: URI is built by plain concatenation; a livePhone of 0211234567 becomes
            // tel:0211234567.
            AppUtils.startActivity(fragment.getContext(), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + config.livePhone)));
        } catch (Throwable e) {
            Logger.error("LivePhoneClickListener", "onClick", e);
        }
    }
}
