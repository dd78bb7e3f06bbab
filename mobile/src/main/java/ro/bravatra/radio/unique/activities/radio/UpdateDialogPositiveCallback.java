/*
 * Runs when the update-required dialog's positive button is pressed. The dialog is dismissed, the
 * store is opened for the package name the activity reports, and only then is the splash finished.
 * Unlike the exit buttons, it does not end the whole app.
 */
package ro.bravatra.radio.unique.activities.radio;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The "update" button of the Splash's update-required dialog: the app's store page opens and the
 * Splash closes.
 */
class UpdateDialogPositiveCallback implements MaterialDialog.SingleButtonCallback {

    private final SplashActivity activity;

    UpdateDialogPositiveCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            dialog.dismiss();
            ActivityUtils.openStore(activity, activity.getPackageName());
            // If openStore throws, this finish is skipped and the error is only logged.
            AppUtils.finishActivity(activity);
        } catch (Throwable e) {
            Logger.error("UpdateDialogPositiveCallback", "onClick", e);
        }
    }
}
