/*
 * Opens a single-choice dialog of snooze lengths with the saved length preselected. The choice
 * callback saves the picked minutes and rewrites the summary from the stored value. Each list item
 * is built from the same string resource and the MINUTES array, so a dialog index maps straight
 * back into that array.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.app.Activity;
import android.content.Context;

import androidx.preference.Preference;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.impuls.R;

/**
 * Alarm snooze length: a list of minutes with the stored one chosen; Save stores the pick and shows
 * it in the summary.
 */
class AlarmSnoozeClickListener implements Preference.OnPreferenceClickListener {

    /**
     * Both the item labels and the choice callback index this array, so its order is the order in
     * the dialog.
     */
    static final int[] MINUTES = {1, 5, 10, 15, 20, 30};

    private final SettingsPreferenceFragment fragment;
    private final Preference preference;

    AlarmSnoozeClickListener(SettingsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        try {
            Activity activity = fragment.getActivity();
            // Returning false when the activity is gone or closing leaves the click unhandled and
            // shows no dialog.
            if (activity == null || activity.isFinishing() || AppUtils.isActivityDestroyed(activity)) {
                return false;
            }
            // The lambda below captures this application context rather than the activity.
            Context context = activity.getApplicationContext();
            String[] items = new String[MINUTES.length];
            // If the saved value is not in MINUTES, this stays -1 and no item is preselected.
            int selected = -1;
            for (int i = 0; i < MINUTES.length; i++) {
                items[i] = String.format(context.getString(R.string.settings_category_alarms_snooze_subtitle), MINUTES[i]);
                // The saved length is read again on each of the six iterations.
                if (MINUTES[i] == AppUtils.getSnoozeMinutes(context)) {
                    selected = i;
                }
            }
            AppUtils.createBuilder(activity)
                    .title(R.string.pref_snooze)
                    .items((CharSequence[]) items)
                    .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> {
                        // The items follow MINUTES in order, so choosing index 2 stores 10.
                        PreferenceUtils.putInt(context, "alarm_snooze_minutes", MINUTES[which]);
                        // The summary is formatted from the value just stored, read back through
                        // AppUtils.
                        preference.setSummary(String.format(context.getString(R.string.settings_category_alarms_snooze_subtitle), AppUtils.getSnoozeMinutes(context)));
                        return true;
                    })
                    .positiveText(R.string.dialog_button_save)
                    .negativeText(R.string.dialog_button_cancel)
                    .cancelable(true)
                    .show();
        } catch (Throwable e) {
            Logger.error("AlarmSnoozeClickListener", "onPreferenceClick", e);
        }
        // The click is reported as handled even after a logged error.
        return true;
    }
}
