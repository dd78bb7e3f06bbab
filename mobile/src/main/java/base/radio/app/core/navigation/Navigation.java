/*
 * Turns the minimal-mode flag into a mode number, and hands selector opening, main-screen lookup
 * and activity closing to AppUtils. The version check loads the config's Setup section on a
 * LoadTask and caches it in the setup-data holder. onResult then passes whether an update is
 * required to showVersion. That method shows an update dialog on the current activity or, unless
 * silent, a toast with the running version.
 */
package base.radio.app.core.navigation;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import app.radio.shared.core.utils.AppVersionInfo;
import kit.radio.core.common.entities.backend.dto.SetupData;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The app's mode (10 = minimal) and the way to the station and stream selectors.
 */
public final class Navigation {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_MINIMAL = 10;

    private Navigation() {
    }

    public static int getMode(Context context) {
        // Only two modes come out: 10 when minimal mode is on, otherwise 0.
        return AppUtils.isMinimalMode(context) ? MODE_MINIMAL : MODE_NORMAL;
    }

    /** The selector screen: 100 stations, 110 streams (WelcomeActivity reads a long "ID"). */
    public static void openSelector(Activity activity, int id, boolean autoPlay) {
        AppUtils.startSetup(activity, id, autoPlay);
    }

    public static Class<?> getMainActivityClass(Context context) {
        return AppUtils.getMainActivityClass(context);
    }

    public static void closeActivity(Activity activity) {
        AppUtils.closeActivity(activity);
    }

    /**
     * Asks the content server (the config's setup data) whether this version must be updated. The
     * registered screen (App.registerActivity) then shows the update dialog; otherwise, unless
     * silent, a message tells the version that runs, and a failed check says so.
     */
    public static void checkVersion(final Context context, final boolean silent) {
        try {
            new LoadTask<SetupData>(context) {
                @Override
                protected SetupData load() throws Exception {
                    // The whole config is fetched just for its Setup section; the parsed value is
                    // cached before it is returned, so setupData readers get it even when no
                    // dialog follows.
                    SetupData data = SetupData.fromJson(ContentApi.getObject(context, "config").optJSONObject("Setup"));
                    CacheClearer.setupData().set(data);
                    return data;
                }

                @Override
                protected void onResult(SetupData data) {
                    // A null SetupData counts as no update required.
                    showVersion(context, data != null && data.updateRequired, silent);
                }

                @Override
                protected void onFailure(Throwable error, boolean offline) {
                    Logger.error("Navigation", "checkVersion", error);
                    // A silent check that fails shows nothing; only the log records it.
                    if (!silent) {
                        ActivityUtils.showToast(context, context.getString(R.string.dialog_no_internet_text));
                    }
                }
            }.execute();
        } catch (Throwable e) {
            Logger.error("Navigation", "checkVersion", e);
        }
    }

    private static void showVersion(Context context, boolean updateRequired, boolean silent) {
        try {
            // If no activity is current or it is finishing, the dialog branch is skipped and the
            // else branch runs just as it does when no update is needed.
            Activity activity = App.getCurrentActivity();
            if (updateRequired && activity != null && !activity.isFinishing()) {
                MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
                builder.title(activity.getString(R.string.dialog_update_title, activity.getString(R.string.app_name)));
                builder.content(R.string.dialog_update_text);
                builder.positiveText(R.string.dialog_button_update);
                builder.negativeText(R.string.dialog_button_ok);
                // Only the positive button has a handler: it opens the store page for this app's
                // own package name.
                builder.onPositive((dialog, which) -> ActivityUtils.openStore(activity, activity.getPackageName()));
                builder.show();
            } else if (!silent) {
                // The version in the toast is read from the package manager; an unreadable one
                // shows as an empty name.
                ActivityUtils.showToast(context, context.getString(R.string.version_latest,
                        context.getString(R.string.app_name), new AppVersionInfo().getVersionName(context)));
            }
        } catch (Throwable e) {
            Logger.error("Navigation", "showVersion", e);
        }
    }
}
