/*
 * Runs the player screen in a reduced form: the sliding menu from the shared layout is hidden and
 * an options menu with a Cast button stands in for it. onCreateOptionsMenu inflates the items,
 * onPrepareOptionsMenu decides each item's title and visibility from the navigation mode, the
 * selected station and stream, the station cache and the minimalError preference, and
 * onOptionsItemSelected carries out the choice; refreshMenu triggers the prepare step again.
 * onCreate refreshes the track caches and asks the playback service for metadata. Every method
 * with a body catches any Throwable and logs it, so errors are logged rather than thrown.
 */
package ro.bravatra.radio.unique.activities.player;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastButtonFactory;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.data.cache.CacheClearer;
import shared.radio.app.core.model.station.entity.StationStream;
import lib.radio.common.base.model.entities.stations.Station;
import base.radio.app.core.navigation.Navigation;
import base.radio.app.core.navigation.SelectionHelper;
import lib.radio.common.core.tasks.config.MinimalConfigTask;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.ApplicationData;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;
import ro.bravatra.radio.unique.base.activities.BasePlayerActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class MinimalPlayerActivity extends BasePlayerActivity {

    /**
     * Left empty, so player state changes reported by the base class trigger nothing on this
     * screen.
     */
    @Override
    protected void onStateChanged(int newState) {
    }

    @Override
    protected void loadMenu() {
        try {
            // GONE also removes the view from layout; if the layout lacks this id, findViewById
            // returns null and the resulting exception is only logged.
            findViewById(R.id.slidingDownMenu).setVisibility(View.GONE);
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "loadMenu", throwable);
        }
    }

    @Override
    protected void refreshMenu() {
        try {
            // Invalidating makes the framework call onPrepareOptionsMenu again, so titles and
            // visibility follow the current station, stream and mode.
            invalidateOptionsMenu();
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "refreshMenu", throwable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Each handled item logs an analytics event and returns true; unhandled ids, and any
            // exception, fall through to the superclass call at the end.
            switch (item.getItemId()) {
                case R.id.menu_minimal_refresh:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_refresh));
                    // The start broadcast is sent before the task runs, and both callbacks below
                    // send the switch-station command followed by the finish broadcast, so
                    // listeners see one finish for each start whether the task fails or succeeds.
                    BroadcastUtils.sendBroadcast(getApplicationContext(), "ro.bravatra.radio.impuls.config.update.start");
                    new MinimalConfigTask(getApplicationContext(), new ResultCallback() {
                        @Override
                        public void onError(Throwable throwable, boolean canceled) {
                            Logger.error("MinimalPlayerActivity", "GetAutoRadioConfigs onError canceled=" + canceled, throwable);
                            BroadcastUtils.sendServiceCommand(getApplicationContext(), "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", null);
                            BroadcastUtils.sendBroadcast(getApplicationContext(), "ro.bravatra.radio.impuls.config.update.finish");
                        }

                        @Override
                        public void onResult(Object object, boolean fromCache) {
                            String result = "GetAutoRadioConfigs  onResult fromCache=" + fromCache + " details=" + (Boolean) object;
                            BroadcastUtils.sendServiceCommand(getApplicationContext(), "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", null);
                            BroadcastUtils.sendBroadcast(getApplicationContext(), "ro.bravatra.radio.impuls.config.update.finish");
                        }
                    }).execute();
                    return true;
                case R.id.menu_minimal_station:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_station));
                    // With no navigation host or no ready ad the selector opens at once; otherwise
                    // it opens only after the ad closes, once the isGoogleAdAudioRunning
                    // preference has been reset to false.
                    if (this.navigationHost != null && this.navigationHost.isAdReady(getApplicationContext())) {
                        this.navigationHost.showAd(getApplicationContext(), new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                PreferenceUtils.putBoolean(getApplicationContext(), "isGoogleAdAudioRunning", false);
                                // Uses the activity reference explicitly because this runs inside
                                // the anonymous listener.
                                SelectionHelper.openSelector(MinimalPlayerActivity.this, 100);
                            }
                        });
                    } else {
                        SelectionHelper.openSelector(this, 100);
                    }
                    return true;
                case R.id.menu_minimal_quality:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_quality));
                    // Same ad-then-selector flow as the station item, passing 110 instead of 100.
                    if (this.navigationHost != null && this.navigationHost.isAdReady(getApplicationContext())) {
                        this.navigationHost.showAd(getApplicationContext(), new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                PreferenceUtils.putBoolean(getApplicationContext(), "isGoogleAdAudioRunning", false);
                                SelectionHelper.openSelector(MinimalPlayerActivity.this, 110);
                            }
                        });
                    } else {
                        SelectionHelper.openSelector(this, 110);
                    }
                    return true;
                case R.id.menu_minimal_settings:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_settings));
                    openScreen(980, false);
                    return true;
                case R.id.menu_minimal_version:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_version));
                    // The version check receives only the application context, so this activity is
                    // registered with ApplicationData beforehand.
                    ApplicationData.registerActivity(this);
                    Navigation.checkVersion(getApplicationContext(), false);
                    return true;
                case R.id.menu_coffee:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_coffee));
                    // Opens a fixed web page, titled with the drawer_coffee string.
                    ActivityUtils.openWebPage(this, "https://www.buymeacoffee.com/exampleuser", getString(R.string.drawer_coffee));
                    return true;
                case R.id.menu_minimal_exit:
                    Analytics.logEvent(getString(R.string.analytics_category_app_minimal), getString(R.string.analytics_location_meniu_options), getString(R.string.drawer_exit));
                    exitApp();
                    return true;
            }
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "onOptionsItemSelected", throwable);
        }
        // Reached for ids not handled above and after any caught exception.
        return super.onOptionsItemSelected(item);
    }

    /** The options menu takes the sliding menu's place: its items and the Cast button. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_minimal, menu);
            // Binds the Cast button to its menu item; whether it shows is decided in
            // onPrepareOptionsMenu.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "onCreateOptionsMenu", throwable);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Each item handled below is shown only in the minimal mode. Items not matched here
            // keep their current visibility.
            int mode = Navigation.getMode(getApplicationContext());
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                int itemId = item.getItemId();
                if (itemId == R.id.media_route_menu_item) {
                    item.setVisible(mode == Navigation.MODE_MINIMAL);
                } else if (item.getItemId() == R.id.menu_minimal_station) {
                    // Hidden first, then shown only for a selected station with a positive id
                    // while the cache holds at least two stations; for example one cached station
                    // keeps it hidden, while three cached stations and a selected station with id
                    // 5 show the drawer_station text followed by the station name in parentheses.
                    item.setVisible(false);
                    Station station = CacheClearer.selectedStation().getValue();
                    ArrayList<Station> stations = CacheManager.getStationsCache().getValues();
                    if (stations != null && station != null && station.id > 0 && stations.size() > 1) {
                        item.setTitle(getString(R.string.drawer_station) + " (" + station.name + ")");
                        item.setVisible(mode == Navigation.MODE_MINIMAL);
                    }
                } else if (item.getItemId() == R.id.menu_minimal_quality) {
                    // Shown only when the selected station has at least two streams and the
                    // selected stream has a positive id; its title then appends the stream name in
                    // parentheses.
                    item.setVisible(false);
                    Station station = CacheClearer.selectedStation().getValue();
                    if (station != null && station.streams.size() > 1) {
                        StationStream quality = CacheClearer.selectedStream().getValue();
                        if (quality != null && quality.id > 0) {
                            item.setTitle(getString(R.string.drawer_quality) + " (" + quality.name + ")");
                            item.setVisible(mode == Navigation.MODE_MINIMAL);
                        }
                    }
                } else if (item.getItemId() == R.id.menu_minimal_refresh) {
                    // Refresh and version are complementary on minimalError: in the minimal mode,
                    // true shows only refresh and false shows only version.
                    item.setVisible(mode == Navigation.MODE_MINIMAL && PreferenceUtils.getBoolean(getApplicationContext(), "minimalError"));
                } else if (item.getItemId() == R.id.menu_minimal_settings) {
                    item.setVisible(mode == Navigation.MODE_MINIMAL);
                } else if (item.getItemId() == R.id.menu_minimal_exit) {
                    item.setVisible(mode == Navigation.MODE_MINIMAL);
                } else if (item.getItemId() == R.id.menu_minimal_version) {
                    item.setVisible(mode == Navigation.MODE_MINIMAL && !PreferenceUtils.getBoolean(getApplicationContext(), "minimalError"));
                }
            }
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "updateProgressTimer", throwable);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** Back asks the section's parts as the drawer does, then returns to the home section before leaving. */
    @Override
    public void onBackPressed() {
        try {
            if (askSectionParts()) {
                return;
            }
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Home is recognised by a fragment tag equal to the text of SCREEN_HOME; any other
            // shown fragment sends the user to home instead of leaving, and no fragment at all
            // falls to the default handling.
            if (shown != null && !String.valueOf(DrawerActivity.SCREEN_HOME).equals(shown.getTag())) {
                openScreen(DrawerActivity.SCREEN_HOME, false);
                return;
            }
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "onBackPressed", throwable);
        }
        // Reached on the home screen, with no fragment shown, or after a caught exception.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            initViews();
            // Both track caches refresh and the service is asked to update metadata only after the
            // layout and views are set up.
            CacheManager.tracksSource().refresh();
            CacheClearer.getCurrentTrackCache().refresh();

            BroadcastUtils.sendServiceCommand(this, "ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA", null);
        } catch (Throwable throwable) {
            Logger.error("MinimalPlayerActivity", "onCreate", throwable);
        }
    }
}
