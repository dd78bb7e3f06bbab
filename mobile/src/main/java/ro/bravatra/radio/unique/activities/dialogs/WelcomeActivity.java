/*
 * Runs a setup screen that shows one of several panels (language choice, a station list or
 * carousel, a stream list, notification settings, or an unofficial notice) according to which
 * ScreenState check passes first, then sets a one-time preference flag to false and goes to the
 * main screen. onCreate reads the launch intent into flags, binds the panel views and calls
 * chooseScreen(false). Picking a station calls setUpStation, which stores it in the
 * selected-station cache and calls chooseScreen(true), leading to a stream list or straight to
 * setUpStream. Selection state is held in CacheClearer caches and in the boolean fields, and
 * onBackPressed reads both to decide whether the user may leave.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.listeners.OnItemClickListener;
import lib.radio.common.core.listeners.OnItemSelectedListener;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.common.core.models.config.station.ItemConfig;
import lib.radio.common.base.model.entities.stations.Station;
import shared.radio.app.core.model.station.entity.StationStream;
import lib.radio.common.core.tasks.config.LocalConfigTask;
import lib.radio.common.core.tasks.config.MinimalConfigTask;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.utils.NotificationSettings;
import lib.radio.common.core.utils.ScreenState;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.adapters.stations.StationCarouselAdapter;
import ro.bravatra.radio.unique.adapters.stations.StationListAdapter;
import ro.bravatra.radio.unique.adapters.streams.StreamListAdapter;
import ro.bravatra.radio.unique.extensions.app.CustomCarouselZoomPostLayoutListener;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class WelcomeActivity extends BaseActivity implements OnItemSelectedListener, OnItemClickListener {

    public static final int DEFAULT_STATE = 0;

    /**
     * Starts as the application context; setUpLanguage replaces it with the context returned by
     * App.applyLanguage so later strings and preferences use the chosen language.
     */
    private Context appContext;
    /**
     * Title of the panel currently shown; onBackPressed reuses it in the toast when leaving is
     * refused.
     */
    private String screenTitle = "";
    /**
     * autoPlay and the three from/unofficial flags come from the launch intent; stationSelected
     * and streamSelected are set as the user completes each choice, and onBackPressed combines all
     * of them.
     */
    private boolean autoPlay = false, stationSelected = false, streamSelected = false, fromStationsFlag = false, fromStreamsFlag = false, unofficialFlag = false;
    private View notificationsView, languageView, stationsMultiFreqView, stationsMultiStreamsView, unofficialView;
    private AppCompatCheckBox generalCheck, favoritesTracksCheck, favoritesShowsCheck, newsCheck, liveNewsCheck, contestsCheck, messagesCheck, podcastsCheck;
    private AppCompatButton okButton, saveButton, changeButton;
    private RSTextView limitedIntervalText;
    private RSTextView stationsTitle;

    /**
     * Tests conditions in a fixed priority: language, then networks, then streams, then the
     * fromStreams path, notifications, the unofficial notice, and finally the main screen.
     * fromStreams is true only when called from setUpStation after a station has been stored.
     */
    private void chooseScreen(boolean fromStreams) {
        final String tag = "WelcomeActivity", method = "chooseScreen";
        try {
            if (ScreenState.needsLanguage(appContext)) {
                findViewById(R.id.btnEn).setOnClickListener(view -> setUpLanguage("en"));

                findViewById(R.id.btnRo).setOnClickListener(view -> setUpLanguage("ro"));

                screenTitle = getString(R.string.dialog_language);
                languageView.setVisibility(View.VISIBLE);
                stationsMultiFreqView.setVisibility(View.GONE);
                stationsMultiStreamsView.setVisibility(View.GONE);
                notificationsView.setVisibility(View.GONE);
                unofficialView.setVisibility(View.GONE);
            } else {
                if (ScreenState.hasNetworks(appContext)) {
                    // Multi-network mode shows a vertical list in its own panel; otherwise a
                    // horizontal centered carousel is shown in another panel, and each panel has
                    // its own title view.
                    boolean multiNetwork = ActivityUtils.isMultiNetwork();
                    RecyclerView list;
                    if (multiNetwork) {
                        stationsTitle = findViewById(R.id.stationsMultiFreqTitle);
                        list = findViewById(R.id.listMultiFreq);
                        list.setLayoutManager(new LinearLayoutManager(appContext));
                        list.setAdapter(new StationListAdapter(this));

                        stationsMultiFreqView.setVisibility(View.VISIBLE);
                        stationsMultiStreamsView.setVisibility(View.GONE);
                    } else {
                        stationsTitle = findViewById(R.id.stationsMultiStreamsTitle);
                        list = findViewById(R.id.listMultiStreams);
                        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
                        layoutManager.setPostLayoutListener(new CustomCarouselZoomPostLayoutListener());
                        list.setLayoutManager(layoutManager);
                        list.setHasFixedSize(true);
                        list.setAdapter(new StationCarouselAdapter(this));
                        list.addOnScrollListener(new CenterScrollListener());

                        stationsMultiStreamsView.setVisibility(View.VISIBLE);
                        stationsMultiFreqView.setVisibility(View.GONE);
                    }
                    // These settings apply to whichever list was chosen above.
                    list.setItemAnimator(new DefaultItemAnimator());
                    list.setNestedScrollingEnabled(false);
                    list.setHasFixedSize(true);
                    screenTitle = getString(multiNetwork ? R.string.dialog_stations_network_title : R.string.dialog_stations_stream_title);
                    stationsTitle.setText(screenTitle);

                    languageView.setVisibility(View.GONE);
                    notificationsView.setVisibility(View.GONE);
                    unofficialView.setVisibility(View.GONE);
                } else {
                    if (ScreenState.hasStreams(appContext)) {
                        stationsTitle = findViewById(R.id.stationsMultiFreqTitle);
                        // The stream list is built from the station stored earlier by
                        // setUpStation; with no stored station the title is formatted with an
                        // empty name.
                        Station config = CacheClearer.selectedStation().get();
                        RecyclerView list = findViewById(R.id.listMultiFreq);
                        list.setItemAnimator(new DefaultItemAnimator());
                        list.setNestedScrollingEnabled(false);
                        list.setHasFixedSize(true);
                        list.setAdapter(new StreamListAdapter(config, this));
                        list.setLayoutManager(new LinearLayoutManager(appContext));

                        if (config != null)
                            screenTitle = String.format(getString(R.string.dialog_streams_title_station), config.name);
                        else screenTitle = String.format(getString(R.string.dialog_streams_title_station), "");
                        stationsTitle.setText(screenTitle);

                        languageView.setVisibility(View.GONE);
                        stationsMultiStreamsView.setVisibility(View.GONE);
                        stationsMultiFreqView.setVisibility(View.VISIBLE);
                        notificationsView.setVisibility(View.GONE);
                        unofficialView.setVisibility(View.GONE);
                    } else {
                        // After a station was picked and no stream list is needed, size != 1 is
                        // passed as noDirect. For example, a station with one stream gives
                        // noDirect false, so stream 0 is stored; with three streams, zero streams
                        // or no station, noDirect is true and no stream is stored.
                        if (fromStreams) {
                            Station station = CacheClearer.selectedStation().get();
                            int size = station != null ? station.streams.size() : 0;
                            setUpStream(0, size != 1);
                        } else if (ScreenState.needsNotifications(appContext)) {
                            setUpNotifications();
                            languageView.setVisibility(View.GONE);
                            stationsMultiFreqView.setVisibility(View.GONE);
                            stationsMultiStreamsView.setVisibility(View.GONE);
                            notificationsView.setVisibility(View.VISIBLE);
                            unofficialView.setVisibility(View.GONE);
                        } else if (ScreenState.hasUnofficial(appContext)) {
                            boolean success = false;
                            UnofficialConfig config = CacheClearer.unofficialCache().get();
                            if (config != null) {
                                // The notice is shown only when enabled and at least one of title
                                // or description is non-empty; each text view is hidden on its own
                                // when its text is null or empty, and the description is rendered
                                // from HTML.
                                if (config.enabled && ((config.title != null && !config.title.isEmpty()) || (config.description != null && !config.description.isEmpty()))) {
                                    success = true;
                                    TextView title = findViewById(R.id.titleUnofficial);
                                    if (config.title != null && !config.title.isEmpty()) {
                                        title.setVisibility(View.VISIBLE);
                                        title.setText(config.title);
                                    } else title.setVisibility(View.GONE);
                                    TextView description = findViewById(R.id.descriptionUnofficial);
                                    if (config.description != null && !config.description.isEmpty()) {
                                        description.setVisibility(View.VISIBLE);
                                        description.setText(AppUtils.fromHtml(config.description));
                                    } else description.setVisibility(View.GONE);

                                    okButton = findViewById(R.id.okButton);
                                    okButton.setOnClickListener(this::onUnofficialOkClicked);

                                    unofficialView.setVisibility(View.VISIBLE);
                                    languageView.setVisibility(View.GONE);
                                    stationsMultiFreqView.setVisibility(View.GONE);
                                    stationsMultiStreamsView.setVisibility(View.GONE);
                                    notificationsView.setVisibility(View.GONE);
                                }
                            }
                            // When the notice cannot be shown, the one-time flag is set to false
                            // only if a config was cached, and the screen moves on to main either
                            // way.
                            if(!success){
                                if (config != null) {
                                    //Save flag
                                    PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_unofficial", Boolean.FALSE);
                                }
                                AppUtils.goToMain(this);
                            }
                        } else AppUtils.goToMain(this);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * Stores the language code, then re-applies it to the context before writing the one-time
     * flag, so the flag and later calls use the updated context.
     */
    private void setUpLanguage(String locale) {
        final String tag = "WelcomeActivity", method = "setUpLang";
        try {
            PreferenceUtils.putString(appContext, "language_code", locale);
            appContext = App.applyLanguage(appContext);

            //Save flag for language
            PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_language", Boolean.FALSE);
            AppUtils.goToMain(this);
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * Fills the notification panel from NotificationSettings. It uses changeButton and
     * limitedIntervalText, which onCreate binds, so it must run after onCreate has set the layout.
     */
    private void setUpNotifications() {
        final String tag = "WelcomeActivity", method = "setUpNotifications";
        try {
            generalCheck = findViewById(R.id.general_notifications);
            generalCheck.setChecked(NotificationSettings.generalEnabled(appContext));

            favoritesTracksCheck = findViewById(R.id.favorites_tracks_notifications);
            favoritesTracksCheck.setChecked(NotificationSettings.favoriteTracksEnabled(appContext));

            favoritesShowsCheck = findViewById(R.id.favorites_shows_notifications);
            favoritesShowsCheck.setChecked(NotificationSettings.favoriteShowsEnabled(appContext));

            liveNewsCheck = findViewById(R.id.liveNews_notifications);
            liveNewsCheck.setChecked(NotificationSettings.liveNewsEnabled(appContext));

            contestsCheck = findViewById(R.id.contests_notifications);
            contestsCheck.setChecked(NotificationSettings.contestsEnabled(appContext));

            messagesCheck = findViewById(R.id.messages_notifications);
            messagesCheck.setChecked(NotificationSettings.messagesEnabled(appContext));

            podcastsCheck = findViewById(R.id.podcasts_notifications);
            podcastsCheck.setChecked(NotificationSettings.podcastsEnabled(appContext));

            newsCheck = findViewById(R.id.news_notifications);
            newsCheck.setChecked(NotificationSettings.newsEnabled(appContext));

            // The interval text is built from the stored start and end hour and minute, in that
            // order, matching the four format arguments of the resource string.
            limitedIntervalText.setText(String.format(getString(R.string.notifications_activity_limit),
                    NotificationSettings.startHour(appContext),
                    NotificationSettings.startMinute(appContext),
                    NotificationSettings.endHour(appContext),
                    NotificationSettings.endMinute(appContext)));
            changeButton.setOnClickListener(this::displayTimeInterval);

            saveButton = findViewById(R.id.saveButton);
            saveButton.setEnabled(true);
            saveButton.setOnClickListener(this::saveNotificationSettings);

            ArrayList<ItemConfig> items = CacheManager.itemsCache().getList();
            // Optional checkboxes are shown or hidden only when the items cache holds entries;
            // with an empty or null cache they keep their layout visibility and no timestamp is
            // written.
            if (items != null && items.size() > 0) {
                items.size();

                // Each optional checkbox is visible only when AppUtils.isAllowed returns true for
                // its IDs; the two favorites options each need two IDs to pass.
                boolean favoriteTracks = AppUtils.isAllowed(70) && AppUtils.isAllowed(20);
                favoritesTracksCheck.setVisibility(favoriteTracks ? View.VISIBLE : View.GONE);
                boolean favoriteShows = AppUtils.isAllowed(70) && AppUtils.isAllowed(40);
                favoritesShowsCheck.setVisibility(favoriteShows ? View.VISIBLE : View.GONE);
                boolean messages = AppUtils.isAllowed(190);
                messagesCheck.setVisibility(messages ? View.VISIBLE : View.GONE);
                boolean podcasts = AppUtils.isAllowed(50);
                podcastsCheck.setVisibility(podcasts ? View.VISIBLE : View.GONE);
                boolean news = AppUtils.isAllowed(60);
                newsCheck.setVisibility(news ? View.VISIBLE : View.GONE);

                // Records which options were visible as one string, for example
                // "true_false_true_true_false" for tracks shown, shows hidden, messages shown,
                // podcasts shown and news hidden.
                String timestamp = favoriteTracks + "_" + favoriteShows + "_" + messages + "_" + podcasts + "_" + news;
                PreferenceUtils.putString(getApplicationContext(), "notif_timestamp", timestamp);
            }
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * buttonId is an index into the networks cache list; an index out of range or a null list
     * throws and is only logged. When the screen was opened from the stations or streams entry,
     * ScreenState and the previous station and stream are reset before the new station is stored,
     * so the chooseScreen(true) call that follows starts from fresh state.
     */
    public void setUpStation(int buttonId) {
        final String tag = "WelcomeActivity", method = "setUpStation";
        try {
            PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_stations", Boolean.FALSE);
            if (fromStreamsFlag || fromStationsFlag) {
                ScreenState.reset(appContext);
                CacheClearer.selectedStream().clear();
                CacheClearer.selectedStation().clear();
            }

            stationSelected = true;
            Station station = CacheManager.networksCache().getList().get(buttonId);

            //Track event
            Analytics.trackEvent(getString(R.string.analytics_category_app), getString(R.string.analytics_location_meniu), station.name);

            CacheClearer.selectedStation().set(station);
            chooseScreen(true);
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * When noDirect is false, the stream at buttonIndex of the selected station is stored; this
     * requires a stored station with at least buttonIndex + 1 streams, otherwise the error is only
     * logged and the screen stays open.
     */
    public void setUpStream(int buttonIndex, boolean noDirect) {
        final String tag = "WelcomeActivity", method = "setUpStream";
        try {
            if (!noDirect) {
                Station station = CacheClearer.selectedStation().get();
                StationStream stream = station.streams.get(buttonIndex);

                //Track event
                Analytics.trackEvent(getString(R.string.analytics_category_app), station.name, stream.name);

                CacheClearer.selectedStream().set(stream);
            }
            PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_stations_stream", Boolean.FALSE);

            // Opened from the stations entry: messaging registration is renewed and a config
            // refresh is started, either a local config when none has been downloaded or a minimal
            // config with a callback.
            if (fromStationsFlag) {
                FirebaseMessagingService.registerGcm(appContext, true);

                BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.config.update.start");

                if (!AppUtils.hasDownloadedConfig(appContext)) {
                    LocalConfigTask localConfig = new LocalConfigTask(appContext, false);
                    localConfig.execute();
                } else {
                    // On success and on error alike, the callback tells the service to switch
                    // station and sends the finish broadcast, so listeners that got the start
                    // broadcast are not left waiting.
                    MinimalConfigTask minimalConfig = new MinimalConfigTask(appContext, new ResultCallback() {
                        @Override
                        public void onResult(Object o, boolean cancelled) {
                            String details = "setUpStream runningMinimal GetMinimalRadioConfigs onResult details=" + (Boolean) o;
                            //Update service station
                            BroadcastUtils.sendServiceCommand(appContext, "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", null);

                            BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.config.update.finish");
                        }

                        @Override
                        public void onError(Throwable error, boolean cancelled) {
                            Logger.error("WelcomeActivity", "onError canceled=" + cancelled, error);

                            //Update service station
                            BroadcastUtils.sendServiceCommand(appContext, "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", null);

                            BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.config.update.finish");
                        }
                    });
                    minimalConfig.execute();
                }
            } else {
                //Update service station
                String autoPlayState = autoPlay ? "true" : "false";
                BroadcastUtils.sendServiceCommand(appContext, "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", autoPlayState);

                BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.menu.update.finish");
            }
            // Both branches end by notifying an update, marking both choices made and going to
            // main.
            BroadcastUtils.notifyUpdate(appContext);

            stationSelected = true;
            streamSelected = true;
            AppUtils.goToMain(this);
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * Leaving is refused, with a toast showing the current title, when neither the notifications
     * nor the unofficial panel is visible and either the unofficial flag is set, a plain launch
     * has no station yet, or a station is chosen without a stream. For example, an intent ID of
     * 100 with nothing selected makes all three false, so the user may leave and the stations flag
     * is set to false.
     */
    @Override
    public void onBackPressed() {
        final String tag = "WelcomeActivity", method = "onBackPressed";
        try {
            boolean goBack, unofficial, notification;
            unofficial = unofficialView != null && unofficialView.getVisibility() == View.VISIBLE;
            notification = notificationsView != null && notificationsView.getVisibility() == View.VISIBLE;
            goBack = !unofficial && !notification && (unofficialFlag || !(fromStationsFlag || fromStreamsFlag || stationSelected) || (stationSelected && !streamSelected));
            if (!goBack) {
                // A visible panel is submitted through its own button first, so its settings or
                // flag are saved before leaving.
                if (notification) {
                    if (saveButton != null) saveButton.callOnClick();
                }
                if (unofficial) {
                    if (okButton != null) okButton.callOnClick();
                }
                if (fromStreamsFlag)
                    PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_stations_stream", Boolean.FALSE);
                if (fromStationsFlag)
                    PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_stations", Boolean.FALSE);
                AppUtils.goToMain(this);
                // The main screen is started before the default back handling finishes this
                // activity.
                super.onBackPressed();
            } else ActivityUtils.showToast(WelcomeActivity.this, screenTitle + "!");
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String tag = "WelcomeActivity", method = "onCreate";
        try {
            // The application context is taken before super.onCreate and used for all preference
            // and broadcast calls in this screen.
            appContext = getApplicationContext();

            super.onCreate(savedInstanceState);

            try {
                //Check intent
                Intent intent = getIntent();
                // The "ID" extra selects the launch mode: 110 sets fromStreamsFlag, 100 sets
                // fromStationsFlag, 99 sets unofficialFlag, and any other value, including the
                // default 0, leaves all three false. A failure here is logged on its own so that
                // the layout is still set up.
                if (intent != null) {
                    Bundle params = intent.getExtras();
                    if (params != null) {
                        autoPlay = params.getBoolean("param_autoPlay");
                        long intentId = params.getLong("ID", 0);
                        fromStreamsFlag = intentId == 110;
                        fromStationsFlag = intentId == 100;
                        unofficialFlag = intentId == 99;
                    }
                }
            } catch (Throwable e) {
                Logger.error("WelcomeActivity", "checkIntents", e);
            }

            setContentView(R.layout.activity_welcome);

            notificationsView = findViewById(R.id.viewNotifications);
            languageView = findViewById(R.id.viewLanguage);
            changeButton = findViewById(R.id.changeButton);
            limitedIntervalText = findViewById(R.id.limitedInterval);
            stationsMultiFreqView = findViewById(R.id.viewStationsMultiFreq);
            stationsMultiStreamsView = findViewById(R.id.viewStationsMultiStreams);
            unofficialView = findViewById(R.id.viewUnofficial);

            // The first call passes false, so the direct stream path in chooseScreen is reached
            // only after a station has been picked.
            chooseScreen(false);
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * Sets the unofficial flag to false before going to main; onBackPressed also triggers this
     * through the OK button.
     */
    public void onUnofficialOkClicked(View view) {
        //Save flag
        PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_unofficial", Boolean.FALSE);
        AppUtils.goToMain(this);
    }

    /**
     * Reads both pickers, stores four preferences, then rebuilds the interval text from
     * NotificationSettings, so the label shows the values read back after saving. If the dialog
     * has no custom view, nothing is saved and it stays open.
     */
    public void onTimeIntervalSet(MaterialDialog dialog, DialogAction action) {
        View content = dialog.getCustomView();
        if (content != null) {
            TimePicker start = content.findViewById(R.id.timePickerStart);
            int currentStartHour = start.getCurrentHour();
            int currentStartMinute = start.getCurrentMinute();
            PreferenceUtils.putInt(appContext, "interval_start_notifications_hour", currentStartHour);
            PreferenceUtils.putInt(appContext, "interval_start_notifications_minute", currentStartMinute);

            TimePicker end = content.findViewById(R.id.timePickerEnd);
            int currentEndHour = end.getCurrentHour();
            int currentEndMinute = end.getCurrentMinute();
            PreferenceUtils.putInt(appContext, "interval_end_notifications_hour", currentEndHour);
            PreferenceUtils.putInt(appContext, "interval_end_notifications_minute", currentEndMinute);

            limitedIntervalText.setText(String.format(getString(R.string.notifications_activity_limit),
                    NotificationSettings.startHour(appContext), NotificationSettings.startMinute(appContext),
                    NotificationSettings.endHour(appContext), NotificationSettings.endMinute(appContext)));
            dialog.dismiss();
        }
    }

    /**
     * Opens only when the activity is not finishing and no other dialog is showing, which stops
     * repeated taps from stacking dialogs. After it is shown, the pickers are preset from the
     * stored interval, minute before hour.
     */
    public void displayTimeInterval(View view) {
        final String tag = "WelcomeActivity", method = "displayTimeInterval";
        try {
            if (!isFinishing() && !AppUtils.isDialogShowing(this)) {
                MaterialDialog.Builder builder = AppUtils.createDialog(this);
                builder.customView(R.layout.dialog_notifications_timepickers, false);
                builder.positiveText(R.string.dialog_button_save);
                builder.onPositive(this::onTimeIntervalSet);
                MaterialDialog.Builder cancelBuilder = builder.negativeText(R.string.dialog_button_cancel);
                cancelBuilder.onNegative((dialog, which) -> dialog.dismiss());
                cancelBuilder.cancelable(true);

                MaterialDialog d = cancelBuilder.show();
                View content = d.getCustomView();
                if (content != null) {
                    TimePicker start = content.findViewById(R.id.timePickerStart);
                    start.setCurrentMinute(NotificationSettings.startMinute(appContext));
                    start.setCurrentHour(NotificationSettings.startHour(appContext));

                    TimePicker end = content.findViewById(R.id.timePickerEnd);
                    end.setCurrentMinute(NotificationSettings.endMinute(appContext));
                    end.setCurrentHour(NotificationSettings.endHour(appContext));
                }
            }
        } catch (Throwable e) {
            Logger.error(tag, method, e);
        }
    }

    /**
     * Disables the button at once to block repeated taps, then saves every checkbox, hidden ones
     * included, with its current checked state. It needs setUpNotifications to have bound the
     * checkboxes first. Afterwards it sets the one-time restriction flag to false, renews
     * messaging registration, notifies an update and goes to main.
     */
    public void saveNotificationSettings(View view) {
        saveButton.setEnabled(false);

        PreferenceUtils.putBoolean(appContext, "general_notifications", generalCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "favorites_tracks_notifications", favoritesTracksCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "favorites_shows_notifications", favoritesShowsCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "liveNews_notifications", liveNewsCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "contests_notifications", contestsCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "messages_notifications", messagesCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "podcasts_notifications", podcastsCheck.isChecked());
        PreferenceUtils.putBoolean(appContext, "news_notifications", newsCheck.isChecked());

        PreferenceUtils.putBoolean(appContext, "SavedOneTimeVariables_notificationSettings_restrict", Boolean.FALSE);

        FirebaseMessagingService.registerGcm(appContext, true);

        BroadcastUtils.notifyUpdate(appContext);

        AppUtils.goToMain(this);
    }
}
