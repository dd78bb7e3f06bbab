package ro.bravatra.radio.unique.activities.dialogs;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * "Yes" to rating the app in the store: the app's store page opens and the rate screen closes.
 */
class RatePositiveCallback implements MaterialDialog.SingleButtonCallback {

    private final RateActivity activity;

    RatePositiveCallback(RateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            dialog.dismiss();
            ActivityUtils.openStore(activity, activity.getPackageName());
            activity.onBackPressed();
        } catch (Throwable e) {
            Logger.error("RatePositiveCallback", "onClick", e);
        }
    }
}
