package ro.bravatra.radio.unique.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import core.app.lib.base.helpers.NetworkUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import ro.bravatra.radio.unique.App;

/**
 * The app's one-time start-up work: screen metrics, the saved alarms, the network and Play services flags. It runs
 * once per start; App.reinitialize clears the mark so it runs again.
 */
public class AppInitializer {

    public AppInitializer(Context context) {
        try {
            if (App.initialized || context == null) {
                return;
            }
            Context appContext = context.getApplicationContext();
            LayoutUtils.init(appContext);
            shared.radio.core.common.utils.AlarmsUtils.initialize(appContext);
            PlaybackState.isOnline = NetworkUtils.isNetworkAvailable(appContext);
            App.initialized = true;
            PlaybackState.playServicesAvailable = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            Logger.error("AppInitializer", "AppInitializer", e);
        }
    }

    public static void initialize(Context context) {
        new AppInitializer(context);
    }
}
