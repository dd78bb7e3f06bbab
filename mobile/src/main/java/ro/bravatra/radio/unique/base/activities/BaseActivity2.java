package ro.bravatra.radio.unique.base.activities;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.impuls.R;

/**
 * The base of the screens that may show ads (enableAds) and that ask, on mobile data, whether to
 * load the minimal app or everything. The choice goes to the two dialog hooks.
 */
public class BaseActivity2 extends BaseActivity {

    /** False skips the base's start-up work (a screen that sets it before onCreate). */
    public boolean baseInitEnabled = true;
    public boolean started = false;
    public boolean enableAds = true;
    protected MaterialDialog mobileDataDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!baseInitEnabled) {
                navigationHost = null;
                hasNavigationHost = false;
            }
        } catch (Throwable e) {
            Logger.error("BaseActivity2", "onCreate", e);
        }
    }

    /**
     * Asks whether to run the minimal app on mobile data (positive) or load everything
     * (negative), with a "do not show again" box the hooks read.
     */
    public void showMobileDataDialog() {
        try {
            if (isFinishing() || AppUtils.isActivityDestroyed(this)) {
                return;
            }
            if (mobileDataDialog != null) {
                mobileDataDialog.dismiss();
            }
            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(this);
            builder.title(R.string.dialog_mobile_data_title);
            builder.content(R.string.dialog_mobile_data_text);
            builder.positiveText(R.string.dialog_mobile_data_minimal);
            builder.negativeText(R.string.dialog_mobile_data_full);
            builder.checkBoxPromptRes(R.string.dialog_neverShow, false, null);
            builder.onPositive((dialog, which) -> {
                dialog.dismiss();
                dialogMinimalOnPositive(dialog);
            });
            builder.onNegative((dialog, which) -> {
                dialog.dismiss();
                dialogMinimalOnNegative(dialog);
            });
            builder.cancelable(false);
            mobileDataDialog = builder.show();
        } catch (Throwable e) {
            Logger.error("BaseActivity2", "showMobileDataDialog", e);
        }
    }

    /** The user chose the full app on mobile data. */
    protected void dialogMinimalOnNegative(MaterialDialog dialog) {
    }

    /** The user chose the minimal app on mobile data. */
    protected void dialogMinimalOnPositive(MaterialDialog dialog) {
    }
}
