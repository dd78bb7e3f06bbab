/*
 * Handles the confirm button of the language restart dialog. It dismisses the dialog, lets the
 * fragment handle back, starts the app's launch activity as a new task and finishes the current
 * activity.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

/**
 * Language changed, "Yes": applies what changed on the screen (as back does), then starts the app
 * again from its launcher.
 */
class LanguageChangeRestartCallback implements MaterialDialog.SingleButtonCallback {

    private final SettingsPreferenceFragment fragment;

    LanguageChangeRestartCallback(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            // The dialog closes first, before the activity finishes.
            dialog.dismiss();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                // The back handling runs before the restart so that the screen's changes are
                // applied.
                fragment.onBackPressed();
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null) {
                    // NEW_TASK together with CLEAR_TASK removes the existing task, so the launch
                    // activity starts fresh.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppUtils.startActivity(activity, intent);
                }
                // The current activity finishes even when no launch intent was found.
                activity.finish();
            }
        } catch (Throwable e) {
            Logger.error("LanguageChangeRestartCallback", "onClick", e);
        }
    }
}
