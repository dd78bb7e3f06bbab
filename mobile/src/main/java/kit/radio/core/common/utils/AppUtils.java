package kit.radio.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.radio.common.lib.app.AppSettings;
import core.app.shared.base.models.config.display.DisplayConfig;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.shared.app.model.config.settings.AppConfig;
import core.app.lib.base.helpers.NetworkUtils;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import lib.radio.common.core.models.config.station.ItemConfig;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.app.core.model.entities.users.BanStatus;
import lib.radio.core.common.utils.BroadcastUtils;
import lib.radio.common.core.utils.NotificationSettings;
import lib.radio.app.core.helpers.UserDetails;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity;
import ro.bravatra.radio.unique.activities.player.MinimalPlayerActivity;
import ro.bravatra.radio.unique.activities.radio.ImageGalleryActivity;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.activities.radio.SplashActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * App-level helpers: activities, dialogs, device modes, dates and the settings the screens read
 * through here.
 */
public final class AppUtils {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    // Per process: the start loads the app's data once, and minimal mode lasts until a full load.
    private static volatile boolean loadingState = true;
    private static volatile boolean minimalMode = false;
    // The config in the caches came from the content server (not only the one the app ships).
    private static volatile boolean configDownloaded = false;
    // The last dialog made by a builder of createDialogBuilder.
    private static WeakReference<Dialog> shownDialog = new WeakReference<>(null);

    private AppUtils() {
    }

    /** The start must load the app's data: nothing loaded yet in this process, or a load pending. */
    public static boolean needsInitialLoading(Context context) {
        return loadingState || CacheClearer.getInstance().getConfig() == null;
    }

    public static void setLoadingState(Context context, boolean loading) {
        loadingState = loading;
    }

    public static void setMinimalMode(Context context, boolean minimal) {
        minimalMode = minimal;
    }

    public static boolean isMinimalMode(Context context) {
        return minimalMode;
    }

    /** The main screen: the minimal player in minimal mode, else MainActivity. */
    public static Class<?> getMainActivityClass(Context context) {
        return minimalMode ? MinimalPlayerActivity.class : MainActivity.class;
    }

    /** The setup screen (WelcomeActivity) with its long "ID": -100 setup, 99 notice, 100 stations, 110 streams. */
    public static void startSetup(Context context, long id, boolean autoPlay) {
        try {
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("ID", id);
            intent.putExtra("param_autoPlay", autoPlay);
            startActivity(context, intent);
        } catch (Throwable e) {
            Logger.error("AppUtils", "startSetup", e);
        }
    }

    /**
     * Leaves the setup screen. With no setup panel owed the setup is complete. The start screen
     * beneath (the Splash) then goes on: to the next panel still owed, or on to the main screen;
     * a setup screen opened on its own starts the Splash first.
     */
    public static void goToMain(Activity activity) {
        try {
            if (!SetupChecker.checkSetupPending(activity)) {
                PreferenceUtils.putBoolean(activity, "SavedOneTimeVariables_setup_completed", true);
            }
            if (activity.isTaskRoot()) {
                startActivity(activity, new Intent(activity, SplashActivity.class));
            }
            finishActivity(activity);
        } catch (Throwable e) {
            Logger.error("AppUtils", "goToMain", e);
        }
    }

    public static boolean hasDownloadedConfig(Context context) {
        return configDownloaded;
    }

    public static void setConfigDownloaded(Context context) {
        configDownloaded = true;
    }

    /** The config enables the module (section) with this screen id. */
    public static boolean isAllowed(int moduleId) {
        try {
            for (ItemConfig item : CacheManager.itemsCache().getList()) {
                if (item.id == moduleId) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error("AppUtils", "isAllowed", e);
        }
        return false;
    }

    public static boolean isModuleEnabled(int moduleId) {
        return isAllowed(moduleId);
    }

    public static boolean isFeatureEnabled(int featureId) {
        return isAllowed(featureId);
    }

    /** A finished setup that now owes a panel again (the config brought a new choice). */
    public static boolean shouldRefresh(Context context) {
        return !SetupChecker.checkSetupRequired(context) && SetupChecker.checkSetupPending(context);
    }

    /** Runs the setup screens again from this setup id. */
    public static void refresh(Context context, long id, boolean autoPlay) {
        startSetup(context, id, autoPlay);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        try {
            return activity == null || activity.isFinishing() || activity.isDestroyed();
        } catch (Throwable e) {
            Logger.error("AppUtils", "isActivityDestroyed", e);
        }
        return true;
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityDestroyed(activity);
    }

    public static void finishActivity(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Throwable e) {
            Logger.error("AppUtils", "finishActivity", e);
        }
    }

    public static void closeActivity(Activity activity) {
        finishActivity(activity);
    }

    public static void exit(Activity activity) {
        finishActivity(activity);
    }

    // The exit broadcast closes open screens; with none open there is nobody to tell.
    public static boolean skipExitBroadcast(Context context) {
        try {
            return App.getActivityCount() <= 0;
        } catch (Throwable e) {
            Logger.error("AppUtils", "skipExitBroadcast", e);
        }
        return false;
    }

    public static boolean startActivity(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.error("AppUtils", "startActivity", e);
        }
        return false;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static boolean openIntent(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static void hideKeyboard(Activity activity, View view) {
        try {
            View target = view != null ? view : activity.getCurrentFocus();
            if (target != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        } catch (Throwable e) {
            Logger.error("AppUtils", "hideKeyboard", e);
        }
    }

    // The send screens call this as they start a send: the keyboard makes way for the button's progress text.
    public static void showProgress(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    public static void showLoading(Activity activity, View view) {
        showProgress(activity, view);
    }

    public static void showKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Throwable e) {
            Logger.error("AppUtils", "showKeyboard", e);
        }
    }

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        try {
            return new MaterialDialog.Builder(context) {
                @Override
                public MaterialDialog build() {
                    MaterialDialog dialog = super.build();
                    shownDialog = new WeakReference<>(dialog);
                    return dialog;
                }
            };
        } catch (Throwable e) {
            Logger.error("AppUtils", "createDialogBuilder", e);
        }
        return null;
    }

    /** A dialog made by createDialogBuilder is on the screen. */
    public static boolean isDialogShowing(Activity activity) {
        try {
            Dialog dialog = shownDialog.get();
            return dialog != null && dialog.isShowing();
        } catch (Throwable e) {
            Logger.error("AppUtils", "isDialogShowing", e);
        }
        return false;
    }

    public static MaterialDialog.Builder createDialog(Context context) {
        return createDialogBuilder(context);
    }

    public static MaterialDialog.Builder createBuilder(Context context) {
        return createDialogBuilder(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    // A car or watch UI (Android Auto, Wear) rather than the phone's own screens.
    public static boolean isAutoMode(Context context) {
        try {
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            int mode = uiModeManager.getCurrentModeType();
            return mode == Configuration.UI_MODE_TYPE_CAR || mode == Configuration.UI_MODE_TYPE_WATCH;
        } catch (Throwable e) {
            Logger.error("AppUtils", "isAutoMode", e);
        }
        return false;
    }

    // The push topic of this app's content updates (besides the shared "1624_receiveUpdates").
    public static String getPushTopic() {
        return "ro_bravatra_radio_impuls";
    }

    // The selected station has no live stream: the app plays podcasts only.
    public static boolean isPodcastMode(Context context) {
        try {
            Station station = CacheClearer.selectedStation().get();
            return station != null && station.streams.isEmpty();
        } catch (Throwable e) {
            Logger.error("AppUtils", "isPodcastMode", e);
        }
        return false;
    }

    // The track list changed while nobody looks: it is loaded again at the next look.
    public static void markTrackListStale(Context context) {
        try {
            CacheManager.tracksSource().clear();
        } catch (Throwable e) {
            Logger.error("AppUtils", "markTrackListStale", e);
        }
    }

    // Plays the live station.
    public static void startPlayback(Context context) {
        BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR");
    }

    public static boolean isAutoVehicle() {
        try {
            Context context = App.getAppContext();
            return context != null && context.getPackageManager().hasSystemFeature("android.hardware.type.automotive");
        } catch (Throwable e) {
            Logger.error("AppUtils", "isAutoVehicle", e);
        }
        return false;
    }

    public static int getPodcastsFilter(Context context) {
        return PreferenceUtils.getInt(context, "_currentFragmentPodcasts", -1);
    }

    public static int getTracksFilter(Context context) {
        return PreferenceUtils.getInt(context, "_currentFragmentTracks", -1);
    }

    public static int getAudioLevel(Context context) {
        return AppSettings.getAudioLevel(context);
    }

    public static int getSnoozeMinutes(Context context) {
        return AppSettings.getSnoozeMinutes(context);
    }

    // The hours between which notifications may come (the quiet hours are outside), all day until set.
    public static int getNotificationsStartHour(Context context) {
        return NotificationSettings.startHour(context);
    }

    public static int getNotificationsStartMinute(Context context) {
        return NotificationSettings.startMinute(context);
    }

    public static int getNotificationsEndHour(Context context) {
        return NotificationSettings.endHour(context);
    }

    public static int getNotificationsEndMinute(Context context) {
        return NotificationSettings.endMinute(context);
    }

    // The sender's name and location on the messages the user posts.
    public static String getMessagesName(Context context) {
        return UserDetails.getName(context);
    }

    public static String getMessagesLocation(Context context) {
        return UserDetails.getLocation(context);
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Throwable e) {
            Logger.error("AppUtils", "getAppName", e);
        }
        return "";
    }

    public static Date now() {
        return new Date();
    }

    public static Date parseDate(String text) {
        try {
            if (text == null || text.isEmpty()) {
                return null;
            }
            for (String pattern : DATE_PATTERNS) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text);
                } catch (ParseException ignored) {
                    // try the next pattern
                }
            }
        } catch (Throwable e) {
            Logger.error("AppUtils", "parseDate", e);
        }
        return null;
    }

    public static String formatTime(String pattern, Date date) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Throwable e) {
            Logger.error("AppUtils", "formatTime", e);
        }
        return "";
    }

    /**
     * A date in the app's language: patternRo for Romanian, patternEn otherwise; "" for none.
     */
    public static String formatDate(Context context, Date date, String patternRo, String patternEn) {
        try {
            if (date == null) {
                return "";
            }
            boolean ro = "ro".equals(AppSettings.getLanguage(context));
            return new SimpleDateFormat(ro ? patternRo : patternEn, ro ? new Locale("ro") : Locale.ENGLISH).format(date);
        } catch (Throwable e) {
            Logger.error("AppUtils", "formatDate", e);
        }
        return "";
    }

    /**
     * Whether this device is banned by the server (the ban status); a banned device's screens show
     * no content.
     */
    public static boolean isBlocked(Activity activity) {
        try {
            BanStatus status = CacheClearer.getBanStatus().get();
            return status != null && status.banned;
        } catch (Throwable e) {
            Logger.error("AppUtils", "isBlocked", e);
        }
        return false;
    }

    public static Spanned fromHtml(String html) {
        try {
            String text = html == null ? "" : html;
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
        } catch (Throwable e) {
            Logger.error("AppUtils", "fromHtml", e);
        }
        return null;
    }

    // The media id of the live station: the one item of the radio queue.
    public static String getDefaultMediaId() {
        return "__ONAIR__";
    }

    public static void showDialog(Context context, String title, String text, boolean cancelable, boolean finish) {
        ActivityUtils.showDialog(context, title, text, cancelable, finish);
    }

    // A dialog shown through getDialogShowListener counts as the one on the screen too.
    public static DialogInterface.OnShowListener getDialogShowListener() {
        return dialog -> shownDialog = new WeakReference<>((Dialog) dialog);
    }

    /**
     * A section (screen id) is on when the config lists it; the home modules show only then.
     */
    public static boolean isSectionEnabled(int sectionId) {
        return getDisplayConfig(sectionId) != null;
    }

    /**
     * The server's display settings of a section (screen id): its title and layout; null when the
     * config has none. The empty list shows the database image.
     */
    public static DisplayConfig getDisplayConfig(int sectionId) {
        try {
            AppConfig config = CacheClearer.getInstance().getConfig();
            if (config != null && config.sections != null) {
                for (DisplayConfig section : config.sections) {
                    if (section != null && section.id == sectionId) {
                        if (section.emptyImageRes == 0) {
                            section.emptyImageRes = R.drawable.database;
                        }
                        return section;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("AppUtils", "getDisplayConfig", e);
        }
        return null;
    }

    /**
     * The name of a schedule filter (a day); "All" for one the server did not give (0: all days).
     */
    public static String getFilterName(Context context, int filterId) {
        try {
            ArrayList<FilterItem> filters = CacheManager.getScheduleFilters().getItems();
            for (int i = 0; filters != null && i < filters.size(); i++) {
                if (filters.get(i).id == filterId) {
                    return filters.get(i).name;
                }
            }
            return context.getString(R.string.filter_all);
        } catch (Throwable e) {
            Logger.error("AppUtils", "getFilterName", e);
        }
        return "";
    }

    /**
     * Opens a details screen with extras "ID" and "SECONDARY_ID" (long; -1: none).
     */
    public static void startDetailsActivity(Context context, Class<?> activity, long id, long secondaryId) {
        try {
            Intent intent = new Intent(context, activity);
            intent.putExtra("ID", id);
            intent.putExtra("SECONDARY_ID", secondaryId);
            startActivity(context, intent);
        } catch (Throwable e) {
            Logger.error("AppUtils", "startDetailsActivity", e);
        }
    }

    public static void startDetailsActivityById(Context context, Class<?> activity, long id) {
        startDetailsActivity(context, activity, id, -1);
    }

    /**
     * Opens the image gallery on the main image and the gallery's images (ImageGalleryActivity
     * reads "url" and "urls"); it marks "_imageGallery" so the screen that opened it knows, on
     * return, that it comes back from the gallery.
     */
    public static void openImage(String url, ArrayList<String> gallery, Activity activity, int viewId) {
        openImageGallery(url, gallery, activity, viewId);
    }

    public static void openImageGallery(String url, ArrayList<String> gallery, Activity activity, int viewId) {
        try {
            // The gallery shows url first, then urls: the main image goes in url only.
            ArrayList<String> urls = new ArrayList<>();
            if (gallery != null) {
                urls.addAll(gallery);
            }
            Intent intent = new Intent(activity, ImageGalleryActivity.class);
            intent.putExtra("url", url);
            intent.putStringArrayListExtra("urls", urls);
            startActivity(activity, intent);
        } catch (Throwable e) {
            Logger.error("AppUtils", "openImageGallery", e);
        }
    }
}
