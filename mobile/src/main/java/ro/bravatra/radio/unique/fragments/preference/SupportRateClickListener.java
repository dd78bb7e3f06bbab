/*
 * Logs an about/support/rate analytics event and then opens the rating activity. The context comes
 * from the fragment at click time, so nothing happens once it is detached.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.helpers.Analytics;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.dialogs.RateActivity;

/**
 * Support, rate: the rating screen.
 */
class SupportRateClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    SupportRateClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Context context = fragment.getContext();
            // Without a context neither the event nor the launch happens, because both need it for
            // strings and the intent.
            if (context != null) {
                // Logged before the launch, so the event is recorded even if starting the activity
                // then fails.
                Analytics.logEvent(context.getString(R.string.analytics_category_about), context.getString(R.string.analytics_name_support), context.getString(R.string.analytics_name_rate));
                AppUtils.startActivity(context, new Intent(context, RateActivity.class));
            }
        } catch (Throwable e) {
            Logger.error("SupportRateClickListener", "onPreferenceClick", e);
        }
        // Always true, which tells the preference framework the click was consumed.
        return true;
    }
}
