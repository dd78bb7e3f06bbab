/*
 * Handles the dismissing button of the battery prompt. When the prompt checkbox is ticked it
 * writes false under the battery_dialog preference key, then it closes the dialog.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The battery prompt's "later": closes it, and keeps the "never show" choice.
 */
class BatteryDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final OnAirFragment fragment;

    BatteryDialogCallback(OnAirFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            // An unticked box writes nothing, so the stored value is left as it was, including an
            // earlier false.
            if (dialog.isPromptCheckBoxChecked()) {
                PreferenceUtils.putBoolean(fragment.getContext(), "battery_dialog", false);
            }
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("BatteryDialogCallback", "onClick", e);
        }
    }
}
