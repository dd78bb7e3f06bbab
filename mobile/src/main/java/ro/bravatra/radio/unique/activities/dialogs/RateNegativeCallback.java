/*
 * Handles the negative button of the store-rating dialog. It dismisses the dialog, then leaves the
 * rate screen through RateActivity.onBackPressed instead of finishing it directly.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;

/**
 * "No" to rating the app in the store: the rate screen closes.
 */
class RateNegativeCallback implements MaterialDialog.SingleButtonCallback {

    private final RateActivity activity;

    RateNegativeCallback(RateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            dialog.dismiss();
            activity.onBackPressed();
        } catch (Throwable e) {
            Logger.error("RateNegativeCallback", "onClick", e);
        }
    }
}
