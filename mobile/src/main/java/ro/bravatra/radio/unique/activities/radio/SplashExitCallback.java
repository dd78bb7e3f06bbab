/*
 * Closes the attached dialog and ends the app through ApplicationData.endApplication. The
 * no-internet, server-problems and update negative callbacks inherit this unchanged.
 */
package ro.bravatra.radio.unique.activities.radio;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.ApplicationData;

/**
 * The "exit" button of the Splash's dialogs: the dialog closes and the app ends.
 */
class SplashExitCallback implements MaterialDialog.SingleButtonCallback {

    protected final SplashActivity activity;

    SplashExitCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            dialog.dismiss();
            ApplicationData.endApplication(activity);
        } catch (Throwable e) {
            // getClass() gives the runtime subclass, so a failure is logged under the name of the
            // dialog's own callback.
            Logger.error(getClass().getSimpleName(), "onClick", e);
        }
    }
}
