/*
 * Handles the confirming button of the battery prompt. It first saves a ticked "never show" box as
 * false under battery_dialog. Then, only if the package is not already exempt, it opens the system
 * request to ignore battery optimisation for it. The dialog is not dismissed here.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

/**
 * The battery prompt's "remove": asks the system to exempt the app from battery optimisation, and
 * keeps the "never show" choice.
 */
class BatteryOptimisationListener implements MaterialDialog.SingleButtonCallback {

    private final Context context;
    private final PowerManager powerManager;
    private final String packageName;

    /**
     * Receives the context, power manager and package name already prepared, so it needs no
     * fragment.
     */
    BatteryOptimisationListener(Context context, PowerManager powerManager, String packageName) {
        this.context = context;
        this.powerManager = powerManager;
        this.packageName = packageName;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        try {
            if (dialog.isPromptCheckBoxChecked()) {
                PreferenceUtils.putBoolean(context, "battery_dialog", false);
            }
            // isIgnoringBatteryOptimizations is an API 23 call; when the app is already exempt, no
            // screen is opened.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                // The request needs a package: URI, so a package name of com.example.app becomes
                // package:com.example.app.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
                AppUtils.startActivity(context, intent);
            }
        } catch (Throwable e) {
            Logger.error("BatteryOptimisationListener", "onClick", e);
        }
    }
}
