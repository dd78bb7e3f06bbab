/*
 * Handles the negative button of a dialog with a checkbox prompt. It stores under the
 * power-options preference key whether the prompt should be asked again, then closes the dialog.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * "No" in the power-options prompt: the prompt is asked again unless "do not ask again" is ticked.
 */
class PowerOptionsNegativeListener implements MaterialDialog.SingleButtonCallback {

    private final Fragment fragment;

    PowerOptionsNegativeListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            // Stores the inverse of the box. Ticked writes false and unticked writes true, so the
            // saved flag reads as "ask again".
            PreferenceUtils.putBoolean(fragment.getContext(), "SavedOneTimeVariables_powerOptions", !dialog.isPromptCheckBoxChecked());
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("PowerOptionsNegativeListener", "onClick", e);
        }
    }
}
