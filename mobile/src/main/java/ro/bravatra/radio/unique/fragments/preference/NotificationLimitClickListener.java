/*
 * Opens a dialog with two time pickers for the start and end of the notification window, set to
 * the saved times. Save copies the four picker values into preferences and rewrites the summary
 * from the stored values. The pickers are looked up by id in the dialog's custom view, both when
 * filling them and when saving.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.Preference;

import com.afollestad.materialdialogs.MaterialDialog;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.impuls.R;

/**
 * Notification hours: a dialog with the start and end times; Save stores them and shows them in
 * the summary.
 */
class NotificationLimitClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;
    private final Preference preference;

    NotificationLimitClickListener(SettingsPreferenceFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        try {
            Activity activity = fragment.getActivity();
            if (activity == null || activity.isFinishing() || AppUtils.isActivityDestroyed(activity)) {
                // Returning false when the activity is gone or finishing leaves the click
                // unhandled and shows no dialog.
                return false;
            }
            // The save lambda captures this application context rather than the activity.
            Context context = activity.getApplicationContext();
            MaterialDialog dialog = AppUtils.createBuilder(activity)
                    .title(R.string.pref_limit_notifications)
                    .customView(R.layout.dialog_notifications_timepickers, false)
                    .positiveText(R.string.dialog_button_save)
                    .onPositive((d, which) -> save(context, d))
                    .negativeText(R.string.dialog_button_cancel)
                    .onNegative((d, which) -> d.dismiss())
                    .cancelable(true)
                    .show();
            // The pickers are filled after show, from the custom view the builder inflated.
            View view = dialog.getCustomView();
            if (view != null) {
                TimePicker start = view.findViewById(R.id.timePickerStart);
                // Each picker gets its hour and minute from the saved values through AppUtils.
                start.setCurrentHour(AppUtils.getNotificationsStartHour(context));
                start.setCurrentMinute(AppUtils.getNotificationsStartMinute(context));
                TimePicker end = view.findViewById(R.id.timePickerEnd);
                end.setCurrentHour(AppUtils.getNotificationsEndHour(context));
                end.setCurrentMinute(AppUtils.getNotificationsEndMinute(context));
            }
        } catch (Throwable e) {
            Logger.error("NotificationLimitClickListener", "onPreferenceClick", e);
        }
        // Once past the activity check, the click counts as handled, even after a logged error.
        return true;
    }

    /**
     * Stores the four picker values, refreshes the summary and closes the dialog. Without a custom
     * view, it closes the dialog without saving.
     */
    private void save(Context context, MaterialDialog dialog) {
        try {
            View view = dialog.getCustomView();
            if (view != null) {
                TimePicker start = view.findViewById(R.id.timePickerStart);
                TimePicker end = view.findViewById(R.id.timePickerEnd);
                // The pickers return boxed Integers, which are unboxed when stored as ints.
                PreferenceUtils.putInt(context, "interval_start_notifications_hour", start.getCurrentHour());
                PreferenceUtils.putInt(context, "interval_start_notifications_minute", start.getCurrentMinute());
                PreferenceUtils.putInt(context, "interval_end_notifications_hour", end.getCurrentHour());
                PreferenceUtils.putInt(context, "interval_end_notifications_minute", end.getCurrentMinute());
                // The summary reads the values back through AppUtils, so it shows what was stored.
                // With 8:00 to 22:30, the format receives 8, 0, 22, 30.
                preference.setSummary(String.format(context.getString(R.string.notifications_activity_limit),
                        AppUtils.getNotificationsStartHour(context), AppUtils.getNotificationsStartMinute(context),
                        AppUtils.getNotificationsEndHour(context), AppUtils.getNotificationsEndMinute(context)));
            }
            // The dialog is dismissed even when the view is missing and nothing was saved.
            dialog.dismiss();
        } catch (Throwable e) {
            // Errors during saving are logged, and the dialog then stays open.
            Logger.error("NotificationLimitClickListener", "save", e);
        }
    }
}
