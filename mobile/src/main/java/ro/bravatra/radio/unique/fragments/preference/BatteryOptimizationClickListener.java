/*
 * Sends the user to the system battery optimisation screens when tapped, on API 23 and above. If
 * the app is already exempt, it opens the general settings list. Otherwise it opens the request
 * for this package.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.preference.Preference;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

/**
 * Battery optimisation (API 23+): asks the system to exempt the app, or opens the system list when
 * it is exempt already.
 */
class BatteryOptimizationClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsPreferenceFragment fragment;

    BatteryOptimizationClickListener(SettingsPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            Context context = fragment.getContext();
            // Below API 23 these settings actions do not exist, so the tap does nothing.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Intent intent;
                // A null PowerManager is treated as not exempt, so the request is opened.
                if (power != null && power.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                } else {
                    // The request action needs the target package as a package: URI built from the
                    // app's own package name.
                    intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName()));
                }
                // Both cases end by starting the chosen system screen.
                AppUtils.startActivity(context, intent);
            }
        } catch (Throwable e) {
            Logger.error("BatteryOptimizationClickListener", "onPreferenceClick", e);
        }
        return true;
    }
}
