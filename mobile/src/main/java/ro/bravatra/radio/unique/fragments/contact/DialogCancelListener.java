/*
 * A dialog button callback with no state that only dismisses the dialog; one shared instance
 * serves every dialog that uses it.
 */
package ro.bravatra.radio.unique.fragments.contact;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;

/**
 * The "cancel" button of the contact screens' list dialogs: closes the dialog.
 */
public class DialogCancelListener implements MaterialDialog.SingleButtonCallback {

    /**
     * The class holds no fields, so one instance is enough for all dialogs.
     */
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            dialog.dismiss();
        } catch (Throwable e) {
            Logger.error("DialogCancelListener", "onClick", e);
        }
    }
}
