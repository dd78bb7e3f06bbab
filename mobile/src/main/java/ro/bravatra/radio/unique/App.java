package ro.bravatra.radio.unique;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.radio.common.lib.app.AppSettings;

import core.app.lib.base.helpers.NetworkUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import ro.bravatra.radio.unique.utils.AppInitializer;

/**
 * The app object: counts the app's live activities, keeps the online flag up to date and holds
 * the app-wide state of ending and restarting.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    // Off once the app is ending: the last activity to close then ends it.
    public static boolean keepAlive = true;
    public static boolean initialized = false;
    public static boolean exitRequested = false;
    // The player plays (isPlaying), and what it plays is the live station (isBroadcasting).
    public static boolean isPlaying = false;
    public static boolean isBroadcasting = false;
    // The player bar shows even before anything plays; an ad's address opens in the browser.
    public static boolean showPlayer = false;
    public static boolean customTabsEnabled = true;
    protected static int activityCount = 0;

    private static App instance;
    private static Context appContext;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    // The player's state, shared with the screens.
    public static boolean playbackStarted = false;
    public static boolean autoConnected = false;
    public static boolean alarmMode = false;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    // The screen that opens the app's dialogs; set by a screen that starts outside the usual flow.
    public static void registerActivity(Activity activity) {
        try {
            currentActivity = new WeakReference<>(activity);
        } catch (Throwable e) {
            Logger.error("App", "registerActivity", e);
        }
    }

    // A media browser (a screen, the car, the watch) connected to the playback service.
    public static void onBrowserConnected(Context context) {
        try {
            appContext = context != null ? context.getApplicationContext() : appContext;
        } catch (Throwable e) {
            Logger.error("App", "onBrowserConnected", e);
        }
    }

    // The playback service starts: the app's start-up work, if the app did not run it yet.
    public static void init(Context context) {
        try {
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
        } catch (Throwable e) {
            Logger.error("App", "init", e);
        }
    }

    // Tells the app's screens that the live item may have changed.
    public static void refreshMetadata() {
        try {
            if (appContext != null) {
                lib.radio.core.common.utils.BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.metadata.update");
            }
        } catch (Throwable e) {
            Logger.error("App", "refreshMetadata", e);
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Puts the app in the language of the setting language_code (ro or en): the default locale
     * and the app's resources; returns the context in that language.
     */
    public static Context applyLanguage(Context context) {
        try {
            Locale locale = new Locale(AppSettings.getLanguage(context));
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context.createConfigurationContext(configuration);
        } catch (Throwable e) {
            Logger.error("App", "applyLanguage", e);
        }
        return context;
    }

    // Brings an ending app back: it stays alive again and its start-up work runs anew.
    public static void reinitialize(Application app) {
        try {
            keepAlive = true;
            exitRequested = false;
            initialized = false;
            new AppInitializer(app);
        } catch (Throwable e) {
            Logger.error("App", "reinitialize", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            instance = this;
            appContext = getApplicationContext();
            registerActivityLifecycleCallbacks(this);
            watchConnectivity();
            radio.core.app.base.storage.CacheDatabase.getInstance(appContext).clearIfMarked();
        } catch (Throwable e) {
            Logger.error("App", "onCreate", e);
        }
    }

    private void watchConnectivity() {
        try {
            PlaybackState.isOnline = NetworkUtils.isNetworkAvailable(this);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        PlaybackState.isOnline = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        PlaybackState.isOnline = false;
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("App", "watchConnectivity", e);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            activityCount++;
            // Before Android 10 the system has no pre-created step, so it is taken here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                onActivityPreCreated(activity, savedInstanceState);
            }
        } catch (Throwable e) {
            Logger.error("App", "onActivityCreated", e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        registerActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            activityCount--;
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        } catch (Throwable e) {
            Logger.error("App", "onActivityDestroyed", e);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            unregisterActivityLifecycleCallbacks(this);
        } catch (Throwable e) {
            Logger.error("App", "onTerminate", e);
        }
    }

    // No screen of the app is alive.
    public static boolean isInBackground() {
        return activityCount <= 0;
    }
}
