/*
 * Runs app start-up behind a splash screen. It picks between full and minimal data loading, shows
 * blocking dialogs for no connection, missing Play services, server errors and required updates,
 * and then hands off to the setup flow or the main activity. onCreate reads the launch intent, and
 * onResume either shows the Play services dialog or calls continueWithLoadingFirstTime, which
 * chooses among setup, getAllAppData and startMainActivity. Full loading runs the initial task and
 * then the final task. The reduced path runs the minimal task alone. Successful callbacks set a
 * loaded flag and post a runnable to uiHandler, and dialog buttons re-enter the chain. onPause
 * dismisses every dialog and cancels the initial and final tasks, so onResume picks the flow up
 * again.
 */
package ro.bravatra.radio.unique.activities.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.utils.AppInitializer;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import kit.radio.core.common.entities.backend.dto.SetupData;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;
import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.tasks.data.FinalDataTask;
import kit.radio.core.common.tasks.data.InitialDataTask;
import kit.radio.core.common.tasks.data.MinimalDataTask;
import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.utils.SetupChecker;
import app.radio.common.lib.app.AppSettings;

public class SplashActivity extends BaseActivity2 {
    /**
     * Task callbacks post their follow-up runnables through this handler instead of acting on the
     * activity directly from the callback.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Each dialog is kept so its show method can dismiss an earlier copy before building a new
     * one, and so onPause can dismiss all of them.
     */
    private MaterialDialog updateDialog;
    private MaterialDialog noInternetDialog;
    private MaterialDialog noPlayServicesDialog;
    private MaterialDialog serverProblemsDialog;
    private RSTextView sloganView;
    /**
     * Filled only by readSearchExtras for a play-from-search intent, and merged into the main
     * activity's intent by startMainActivity.
     */
    private Bundle searchExtras;
    /**
     * A null task means not started. A task that exists while its loaded flag is false is thrown
     * away and recreated by the matching get method.
     */
    private FinalDataTask finalDataTask;
    private InitialDataTask initialDataTask;
    private MinimalDataTask minimalDataTask;
    private RSTextView versionView;
    /**
     * Set in onPause and cleared in onResume. Every flow step returns early while this is true and
     * the inherited enableAds is true. With ads disabled, steps proceed even while paused.
     */
    private boolean paused = false;
    /**
     * Incremented by the server-problems refresh button and reset to 0 by any task success. 0
     * gives the first-time server text with a contact button, and 1 or more gives the persist text
     * with an OK button that leads to minimal mode.
     */
    private int errorRetries = 0;
    private boolean initialDataLoaded = false;
    private boolean finalDataLoaded = false;
    private boolean minimalDataLoaded = false;
    /**
     * Read from the "minimal_run" extra and passed as force to getAllAppData, so the mobile-data
     * prompt is skipped for such starts.
     */
    private boolean minimalRun = false;
    private boolean playServicesSkipped = false;
    /**
     * playServicesCheck is set by checkIntents when Play services are unavailable.
     * playServicesSkipped is set once the user confirms the dialog, so later onResume calls go
     * straight to loading.
     */
    private boolean playServicesCheck = false;
    /**
     * Set when the user answers OK on the update dialog, which lets validateSetup move past a
     * required update for the rest of this activity's life.
     */
    private boolean updateDeferred = false;

    private static class UiHandler extends WeakHandler<SplashActivity> {
        UiHandler(SplashActivity activity) {
        }
    }

    /**
     * Last step after data is loaded: a pending setup goes to the setup flow, and anything else
     * opens the main activity.
     */
    final void continueWithAds() {
        try {
            // Stopping here while paused leaves the flow where it was. onResume later re-enters it
            // through continueWithLoadingFirstTime.
            if (paused && enableAds) {
                return;
            }
            if (SetupChecker.checkSetupPending(getApplicationContext()))
                markSetupDone();
            else {
                startMainActivity();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "continueWithAds", e);
        }
    }

    /**
     * Entry point from onResume, the no-internet refresh button and the Play services OK button.
     * It closes any no-internet dialog first, so a retry starts without the old prompt on screen.
     */
    private void continueWithLoadingFirstTime() {
        try {
            if (paused && enableAds) {
                return;
            }
            if (noInternetDialog != null) {
                noInternetDialog.dismiss();
            }
            // When no initial loading is needed, start-up skips data loading and setup checks and
            // opens the main activity directly.
            if (AppUtils.needsInitialLoading(getApplicationContext())) {
                AppInitializer.initialize(this);
                TextView tv = sloganView;
                if (tv != null)
                    tv.setText(getString(R.string.app_slogan));
                tv = versionView;
                if (tv != null)
                    tv.setText(getString(R.string.app_name_version));
                // A first-load setup goes to the setup flow before any data is fetched. Otherwise
                // loading starts, and minimalRun as force skips the mobile-data prompt.
                if (SetupChecker.checkFirstLoadSetup(getApplicationContext()))
                    markSetupDone();
                else
                    getAllAppData(minimalRun);
            } else {
                startMainActivity();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "continueWithLoadingFirstTime", e);
        }
    }

    /**
     * Reached from the update dialog's OK and from the server-problems OK after at least one
     * retry. It switches to minimal mode, records "minimalError", and reuses minimal data already
     * loaded instead of fetching again.
     */
    private void continueWithMinimalApp() {
        try {
            if (paused && enableAds) {
                return;
            }
            AppUtils.setMinimalMode(getApplicationContext(), true);
            PreferenceUtils.putBoolean(getApplicationContext(), "minimalError", true);
            if (!minimalDataLoaded)
                getMinimalData();
            else
                validateSetup(true);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "continueWithMinimalApp", e);
        }
    }

    /**
     * force=true skips the mobile-data check. Example: force false on a mobile connection with the
     * check enabled and "mobile_data_dialog" never stored gives getBooleanOrTrue true, so the
     * dialog is shown and the method returns. Its buttons resume through dialogMinimalOnPositive
     * or dialogMinimalOnNegative.
     */
    private void getAllAppData(boolean force) {
        try {
            if (paused && enableAds) {
                return;
            }

            SetupChecker.isMobileConnection(this);
            if (!force && SetupChecker.isMobileConnection(this) && PlaybackState.mobileDataCheckEnabled) {
                if (PreferenceUtils
                        .getBooleanOrTrue(getApplicationContext(), "mobile_data_dialog")) {
                    showMobileDataDialog();
                    return;
                }
                // Reached only when the user chose earlier not to be asked again. The stored
                // "mobile_data_3g" answer then sends the start to minimal data.
                if (PreferenceUtils.getBoolean(getApplicationContext(), "mobile_data_3g")) {
                    AppUtils.setMinimalMode(getApplicationContext(), true);
                    if (!minimalDataLoaded)
                        getMinimalData();
                    else
                        validateSetup(true);
                    return;
                }
            }
            // Initial data always comes before final data. The chain is getInitialData, then
            // validateSetup(false), then getAllAppData(true), then getFinalData, then
            // continueWithAds, each step seeing the flag set by the previous one.
            if (!initialDataLoaded)
                getInitialData();
            else if (!finalDataLoaded)
                getFinalData();
            else
                continueWithAds();
        } catch (Throwable e) {
            Logger.error("SplashActivity", "getAllAppData", e);
        }
    }

    /**
     * Has three cases. With no task, it creates and executes one. With a task whose data is
     * loaded, it continues. With a task whose data is not loaded (failed, cancelled by onPause or
     * still running), it drops the task and calls itself once, and that call takes the first
     * branch.
     */
    private void getFinalData() {
        try {
            if (finalDataTask == null) {
                (finalDataTask = new FinalDataTask(getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onError(Throwable error, boolean doNotShowErrors) {
                        // Silent errors leave the flag and UI unchanged, so nothing moves until
                        // another entry point runs.
                        if (doNotShowErrors) {
                            return;
                        }
                        finalDataLoaded = false;
                        // PlaybackState.isOnline picks between the offline error runnable and the
                        // server error runnable.
                        if (!PlaybackState.isOnline) {
                            uiHandler.post(new FinalDataOfflineErrorRunnable(SplashActivity.this));
                        } else {
                            uiHandler.post(new FinalDataErrorRunnable(SplashActivity.this));
                        }
                    }

                    @Override
                    public void onSuccess(Object object, boolean doNotShowErrors) {
                        Boolean result = (Boolean) object;
                        // A success resets the retry count, so a later server-problems dialog
                        // shows its first-time text again.
                        errorRetries = 0;
                        finalDataLoaded = true;
                        // When errors are silent, the app data is also refreshed through
                        // ActivityUtils before the loaded runnable is posted.
                        if (doNotShowErrors) {
                            ActivityUtils.refreshAppData(SplashActivity.this);
                        }
                        uiHandler.post(new FinalDataLoadedRunnable(SplashActivity.this));
                    }
                })).execute(new String[0]);
            } else if (finalDataLoaded) {
                continueWithAds();
            } else {
                finalDataTask = null;
                getFinalData();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "getFinalData", e);
        }
    }

    private void getInitialData() {
        try {
            if (initialDataTask == null) {
                // A new initial load also drops any old final task. getFinalData then starts a
                // fresh one instead of treating an earlier task as current.
                finalDataTask = null;
                (initialDataTask = new InitialDataTask(getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onError(Throwable error, boolean doNotShowErrors) {
                        if (doNotShowErrors) {
                            return;
                        }
                        initialDataLoaded = false;
                        if (!PlaybackState.isOnline) {
                            uiHandler.post(new InitialDataOfflineErrorRunnable(SplashActivity.this));
                        } else {
                            uiHandler.post(new InitialDataErrorRunnable(SplashActivity.this));
                        }
                    }

                    @Override
                    public void onSuccess(Object object, boolean doNotShowErrors) {
                        Boolean result = (Boolean) object;
                        errorRetries = 0;
                        initialDataLoaded = true;
                        if (doNotShowErrors) {
                            ActivityUtils.refreshAppData(SplashActivity.this);
                        }
                        uiHandler.post(new InitialDataLoadedRunnable(SplashActivity.this));
                    }
                }, false)).execute(new String[0]);
            } else if (initialDataLoaded)
                validateSetup(false);
            else {
                initialDataTask = null;
                getInitialData();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "getInitialData", e);
        }
    }

    /**
     * Fetches the reduced data set. It follows the same create, reuse or recreate rule as
     * getFinalData, but a loaded result goes to validateSetup(true), which ends in continueWithAds
     * instead of loading the full data.
     */
    private void getMinimalData() {
        try {
            if (minimalDataTask == null) {
                (minimalDataTask = new MinimalDataTask(getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onError(Throwable error, boolean doNotShowErrors) {
                        if (doNotShowErrors)
                            return;
                        minimalDataLoaded = false;

                        // Minimal mode and the "minimalError" preference are recorded even when
                        // the minimal load fails, so the app stays in minimal mode after this
                        // error.
                        AppUtils.setMinimalMode(getApplicationContext(), true);
                        PreferenceUtils.putBoolean(getApplicationContext(), "minimalError", true);
                        if (!PlaybackState.isOnline) {
                            uiHandler.post(new MinimalDataOfflineErrorRunnable(SplashActivity.this));
                        } else {
                            uiHandler.post(new MinimalDataErrorRunnable(SplashActivity.this));
                        }
                    }

                    @Override
                    public void onSuccess(Object object, boolean doNotShowErrors) {
                        Boolean result = (Boolean) object;
                        errorRetries = 0;
                        minimalDataLoaded = true;
                        AppUtils.setMinimalMode(getApplicationContext(), true);
                        if (doNotShowErrors) {
                            ActivityUtils.refreshAppData(SplashActivity.this);
                        }
                        uiHandler.post(new MinimalDataLoadedRunnable(SplashActivity.this));
                    }
                })).execute(new String[0]);
            } else if (minimalDataLoaded) {
                // Loaded minimal data goes to validateSetup(true), which skips the full-data chain
                // once no setup is needed.
                validateSetup(true);
            } else {
                minimalDataTask = null;
                getMinimalData();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "getMinimalData", e);
        }
    }

    /**
     * Guards against a finishing or destroyed activity and replaces any open update dialog. Update
     * and exit are handled by their callback classes. OK calls onUpdateDeferred. Because the
     * dialog is not cancelable, a button is the only way out.
     */
    private void showUpdateDialog() {
        try {
            if (isFinishing() || AppUtils.isActivityDestroyed(this)) {
                return;
            }
            if (updateDialog != null) {
                updateDialog.dismiss();
            }
            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(this);
            builder.title(String.format(getString(R.string.dialog_update_title), new Object[]{getString(R.string.app_name)}));
            builder.content(R.string.dialog_update_text, true);
            builder.positiveText(R.string.dialog_button_update);
            builder = builder.neutralText(R.string.dialog_button_ok).negativeText(R.string.dialog_button_exit);
            builder.onPositive(new UpdateDialogPositiveCallback(this));
            builder.onNegative(new UpdateDialogNegativeCallback(this));
            builder.onNeutral(this::onUpdateDeferred);
            builder.cancelable(false);
            updateDialog = builder.show();
        } catch (Throwable e) {
            Logger.error("SplashActivity", "showUpdateDialog", e);
        }
    }

    /**
     * Static form that works on the given activity's fields. After showing, it closes any
     * server-problems dialog, so at most one of the two error dialogs stays up. Refresh calls
     * onNoInternetRetry.
     */
    static void showNoInternetDialog(SplashActivity activity) {
        try {
            if (activity.isFinishing() || AppUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (activity.noInternetDialog != null) {
                activity.noInternetDialog.dismiss();
            }
            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(activity.getString(R.string.dialog_no_internet_title));
            builder.content(R.string.dialog_no_internet_text, true);
            builder = builder.negativeText(R.string.no_internet_exit).neutralText(R.string.no_internet_refresh);
            builder.onNegative(new NoInternetNegativeCallback(activity));
            builder.onNeutral((dialog, action) -> activity.onNoInternetRetry(dialog, action));
            builder.cancelable(false);
            activity.noInternetDialog = builder.show();
            if (activity.serverProblemsDialog != null) {
                activity.serverProblemsDialog.dismiss();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "showNoInternetDialog", e);
        }
    }

    /**
     * A single OK button calls onNoServicesOk. Not cancelable, so the user must confirm before
     * loading continues.
     */
    private void showNoPlayServicesDialog() {
        try {
            if (isFinishing() || AppUtils.isActivityDestroyed(this)) {
                return;
            }
            if (noPlayServicesDialog != null) {
                noPlayServicesDialog.dismiss();
            }
            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(this);
            builder.title(getString(R.string.dialog_no_services_title));
            builder.content(R.string.dialog_no_services_text, true);
            builder.positiveText(R.string.dialog_button_ok);
            builder.onPositive(this::onNoServicesOk);
            builder.cancelable(false);
            noPlayServicesDialog = builder.show();
        } catch (Throwable e) {
            Logger.error("SplashActivity", "showNoPlayServicesDialog", e);
        }
    }

    /**
     * errorRetries picks the text and the positive button. Example: on the first failure
     * errorRetries is 0, so the dialog shows server_problems_text with a contact button that opens
     * support and finishes. After one refresh it is 1, so it shows the persist text with OK, which
     * falls back to minimal mode. Refresh calls onServerProblemsRetry.
     */
    static void showServerProblemsDialog(SplashActivity activity) {
        try {
            if (activity.isFinishing() || AppUtils.isActivityDestroyed(activity)) {
                return;
            }
            if (activity.serverProblemsDialog != null) {
                activity.serverProblemsDialog.dismiss();
            }
            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
            builder.title(activity.getString(R.string.server_problems_title));
            builder.content(activity.errorRetries < 1 ? R.string.server_problems_text : R.string.server_problems_persist_text, true);
            builder.positiveText(activity.errorRetries < 1 ? R.string.server_problems_contact : R.string.dialog_button_ok);
            builder = builder.negativeText(R.string.server_problems_exit);
            builder.onPositive((dialog, action) -> activity.onServerProblemsPositive(dialog, action));
            builder.onNegative(new ServerProblemsNegativeCallback(activity));
            builder.neutralText(activity.getString(R.string.no_internet_refresh));
            builder.onNeutral((dialog, action) -> activity.onServerProblemsRetry(dialog, action));
            builder.cancelable(false);
            activity.serverProblemsDialog = builder.show();
            // Showing this dialog closes the no-internet dialog, the mirror of
            // showNoInternetDialog.
            if (activity.noInternetDialog != null) {
                activity.noInternetDialog.dismiss();
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "showServerProblemsDialog", e);
        }
    }

    /**
     * Clears the loading state, then opens the class returned by AppUtils.getMainActivityClass,
     * passing the ads flag and any play-from-search extras.
     */
    private void startMainActivity() {
        try {
            if (paused && this.enableAds) {
                return;
            }
            AppUtils.setLoadingState(getApplicationContext(), false);
            // The ads flag and search extras are read before the launch. The search extras go
            // with the intent's extras.
            boolean adsEnabled = this.enableAds;
            Bundle searchExtras = this.searchExtras;
            try {
                Intent intent = new Intent(this, AppUtils.getMainActivityClass(this));
                intent.putExtra("enableAds", adsEnabled);
                if (searchExtras != null)
                    intent.putExtras(searchExtras);

                startActivity(intent);
            } catch (Throwable e) {
                Logger.error("ActivityUtils", "startMainActivity Context", e);
            }

            // The inner catch only logs a failed launch, so the splash is finished even when
            // startActivity throws.
            AppUtils.finishActivity(this);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "startActivities", e);
        }
    }

    /**
     * Stores setup_completed as false and hands start-up to the setup flow via
     * AppUtils.startSetup.
     */
    private void markSetupDone() {
        PreferenceUtils.putBoolean(this, "SavedOneTimeVariables_setup_completed", Boolean.valueOf(false));
        AppUtils.startSetup(this, -100L, false);
    }

    /**
     * Runs its checks in order: required update, then required setup, then pending setup. Only
     * when all pass is setup_completed stored true, and doNotShowErrors picks the next step. true
     * (the minimal path) goes to continueWithAds, and false goes to getAllAppData(true), which
     * proceeds to final data.
     */
    final void validateSetup(boolean doNotShowErrors) {
        try {
            if (paused && enableAds) {
                return;
            }
            SetupData setupData = CacheClearer.setupData().getValue();
            // A required update takes precedence over every setup check, until the user answers
            // OK in this start. showUpdateDialog builds the update dialog with update, OK
            // and exit buttons.
            if (setupData != null && setupData.updateRequired && !updateDeferred) {
                showUpdateDialog();
            } else if (SetupChecker.checkSetupRequired(getApplicationContext()))
                markSetupDone();
            else if (SetupChecker.checkSetupPending(getApplicationContext()))
                markSetupDone();
            else {
                PreferenceUtils.putBoolean(this, "SavedOneTimeVariables_setup_completed", Boolean.valueOf(true));
                if (doNotShowErrors)
                    continueWithAds();
                else
                    getAllAppData(true);
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "validateSetup", e);
        }
    }

    /**
     * A link with more than two path segments stores segment 1 as "radio_action" and segment 2,
     * parsed as a long, as "radio_ID". Example: path /a/play/42 gives "play" and 42. A non-numeric
     * ID makes parseLong throw into the outer catch, which also skips the autoplay and extras
     * handling below.
     */
    private void checkIntents(Intent intent) {
        if (intent != null)
            try {
                Uri link = intent.getData();
                if (link != null) {
                    if (link.getPathSegments().size() <= 2) {
                        link.getPath();
                    } else {
                        Context applicationContext
                                = getApplicationContext();
                        String radioAction = link.getPathSegments().get(1);
                        long radioID = Long.parseLong(link.getPathSegments().get(2));
                        PreferenceUtils.putString(applicationContext, "radio_action", radioAction);
                        PreferenceUtils.putLong(applicationContext, "radio_ID", radioID);
                        String segmentAction = link.getPathSegments().get(1);
                        String segmentId = link.getPathSegments().get(2);
                    }
                }
                // Autoplay is each start's own: the intent's, or else the user's default below.
                AppSettings.setAutoPlay(getApplicationContext(), false);
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    AppSettings.setAutoPlay(getApplicationContext(), extras.getBoolean("param_autoPlay"));
                    // Only when extras exist: ads default to on unless the extra says otherwise,
                    // and "minimal_run" turns on minimal mode at once.
                    enableAds = extras.getBoolean("enableAds", true);
                    minimalRun = extras.getBoolean("minimal_run", false);
                    if (minimalRun)
                        AppUtils.setMinimalMode(getApplicationContext(), true);
                    Context applicationContext = getApplicationContext();
                    String url = extras.getString("param_url");
                    String urlTitle = extras.getString("param_urlTitle");
                    // The notification URL and title from the extras are copied into preferences
                    // under fixed keys.
                    PreferenceUtils.putString(applicationContext, "notification_url", url);
                    PreferenceUtils.putString(applicationContext, "notification_url_title", urlTitle);
                }
                // If the intent did not ask for autoplay, the user's "app_autoplay" preference
                // decides.
                if (!AppSettings.isAutoPlay(getApplicationContext())) {
                    AppSettings.setAutoPlay(getApplicationContext(), PreferenceUtils
                            .getBoolean(getApplicationContext(), "app_autoplay"));
                }
                AppSettings.isAutoPlay(getApplicationContext());
            } catch (Throwable e) {
                Logger.error("SplashActivity", "checkIntents", e);
            }
        // Runs separately, so it still happens when intent handling failed. It resets the ad audio
        // flag and sets playServicesCheck when Play services are reported unavailable, and
        // onResume reads that value.
        try {
            PreferenceUtils.putBoolean(getApplicationContext(), "isGoogleAdAudioRunning", false);
            boolean needsCheck = false;
            if (!PlaybackState.playServicesAvailable) {
                needsCheck = true;
            }
            playServicesCheck = needsCheck;
        } catch (Throwable e) {
            Logger.error("SplashActivity", "initApp", e);
        }
    }

    /**
     * Only a MEDIA_PLAY_FROM_SEARCH intent replaces searchExtras, and it replaces them with the
     * whole extras bundle. Other intents leave the earlier value in place.
     */
    protected void readSearchExtras(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
            Bundle bundle = intent.getExtras();
            this.searchExtras = bundle;
            if (bundle != null) {
                String query = searchExtras.getString("query");
            }
        }
    }

    /**
     * OK on the update dialog sets updateDeferred before falling back to minimal mode. The
     * validateSetup reached later then skips the update prompt instead of showing it again.
     */
    public void onUpdateDeferred(MaterialDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
            updateDeferred = true;
            continueWithMinimalApp();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Refresh on the no-internet dialog restarts from the first-load step.
     */
    public void onNoInternetRetry(MaterialDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
            continueWithLoadingFirstTime();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Marks Play services as skipped. When offline, nothing continues now, and the next onResume
     * goes straight to loading without showing this dialog again.
     */
    public void onNoServicesOk(MaterialDialog dialog, DialogAction action) {
        try {
            dialog.dismiss();
            playServicesSkipped = true;
            if (PlaybackState.isOnline) {
                continueWithLoadingFirstTime();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * With no retries yet, this is the contact button: it opens support and finishes the splash.
     * After a retry it is OK and continues in minimal mode.
     */
    public void onServerProblemsPositive(MaterialDialog dialog, DialogAction action) {
        try {
            if (errorRetries < 1) {
                dialog.dismiss();
                ActivityUtils.contactSupport(getApplicationContext());
                AppUtils.finishActivity(this);
                return;
            }
            dialog.dismiss();
            continueWithMinimalApp();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Retries with full mode and a longer timeout. The doubling test runs before the doubling, so
     * 30 becomes 60, then 120, then 240, and then stays 240. A value of 200 becomes 400 first and
     * is set to 240 on the next retry. force=true skips the mobile-data prompt.
     */
    public void onServerProblemsRetry(MaterialDialog dialog, DialogAction action) {
        errorRetries++;
        AppUtils.setMinimalMode(getApplicationContext(), false);
        dialog.dismiss();
        int connectionTimeout = AppSettings.getConnectionTimeout(getApplicationContext());
        if (connectionTimeout < 240) {
            connectionTimeout *= 2;
        } else {
            connectionTimeout = 240;
        }
        PreferenceUtils.putInt(getApplicationContext(), "connectionTimeout", connectionTimeout);
        getAllAppData(true);
    }

    /**
     * Negative answer on the mobile-data dialog: a ticked checkbox stores "mobile_data_dialog" as
     * false so the prompt is not shown again. The full-data choice is stored, and loading
     * continues with force set so the prompt is skipped this time.
     */
    @Override
    protected void dialogMinimalOnNegative(MaterialDialog dialog) {
        try {
            PreferenceUtils.putBoolean(getApplicationContext(), "mobile_data_dialog",
                    !dialog.isPromptCheckBoxChecked());
            PreferenceUtils.putBoolean(getApplicationContext(), "mobile_data_3g", false);
            getAllAppData(true);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "dialogMinimalOnNegative", e);
        }
    }

    /**
     * Positive answer: stores the minimal choice and loads minimal data, or goes straight to the
     * setup checks when minimal data is already loaded.
     */
    @Override
    protected void dialogMinimalOnPositive(MaterialDialog dialog) {
        try {
            PreferenceUtils.putBoolean(getApplicationContext(), "mobile_data_dialog",
                    !dialog.isPromptCheckBoxChecked());
            PreferenceUtils.putBoolean(getApplicationContext(), "mobile_data_3g", true);
            if (!minimalDataLoaded) {
                getMinimalData();
            } else {
                validateSetup(true);
            }
        } catch (Throwable e) {
            Logger.error("SplashActivity", "dialogMinimalOnPositive", e);
        }
    }

    /**
     * Sets up the views and reads the launch intent only. Loading itself starts from onResume.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_rs);
            sloganView = findViewById(R.id.sloganText);
            sloganView.setText(getString(R.string.app_slogan));

            versionView = findViewById(R.id.versionText);
            versionView.setText(getString(R.string.app_name_version));

            // The start-up work asks for Play services before checkIntents reads the answer.
            AppInitializer.initialize(this);
            Intent intent = getIntent();
            readSearchExtras(intent);
            checkIntents(intent);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "onCreate", e);
        }
    }

    /**
     * Re-reads search extras and intent flags for an intent delivered to the running activity. The
     * loading flow continues from the lifecycle's next onResume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            readSearchExtras(intent);
            checkIntents(intent);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "onNewIntent", e);
        }
    }

    /**
     * Dismissing the dialogs and cancelling the tasks leaves the loaded flags untouched. On
     * resume, a cancelled task whose flag is still false is discarded and recreated by its get
     * method.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            paused = true;

            MaterialDialog dialog = noInternetDialog;
            if (dialog != null)
                dialog.dismiss();
            dialog = updateDialog;
            if (dialog != null)
                dialog.dismiss();
            dialog = noPlayServicesDialog;
            if (dialog != null)
                dialog.dismiss();
            dialog = serverProblemsDialog;
            if (dialog != null)
                dialog.dismiss();
            AsyncTask task = finalDataTask;
            if (task != null)
                task.cancel(true);
            task = initialDataTask;
            if (task != null)
                task.cancel(true);
        } catch (Throwable e) {
            Logger.error("SplashActivity", "onPause", e);
        }
    }

    /**
     * The Play services prompt comes first unless the user has already confirmed it. Otherwise the
     * flow restarts at continueWithLoadingFirstTime, which also resumes any step that returned
     * early while paused.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            paused = false;
            if (!playServicesSkipped && playServicesCheck)
                showNoPlayServicesDialog();
            else
                continueWithLoadingFirstTime();
        } catch (Throwable e) {
            Logger.error("SplashActivity", "onResume", e);
        }
    }
}
