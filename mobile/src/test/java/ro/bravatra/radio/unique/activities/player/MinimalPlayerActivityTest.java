/*
 * Runs MinimalPlayerActivity with the context provided by ContentServerTest. Before each test,
 * MinimalConfigTask fills the stations cache, the first station and its first stream are selected,
 * and minimal mode is switched on. The activity is then built, and its options menu is created and
 * prepared by hand on a MenuBuilder. Tests call onOptionsItemSelected and read what was started,
 * shown or toasted. leave() switches minimal mode off and restores the static App flags that the
 * exit item changes, because statics survive into the next test.
 */
package ro.bravatra.radio.unique.activities.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.tasks.config.MinimalConfigTask;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.fragments.preference.SettingsPreferenceFragment;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The minimal player, the main screen of mode 10: the station in its options menu, and each
 * item's action.
 */
@RunWith(RobolectricTestRunner.class)
public class MinimalPlayerActivityTest extends ContentServerTest {

    /**
     * Built fresh in openPlayer for every test.
     */
    private MinimalPlayerActivity activity;
    /**
     * Filled by the activity's own menu callbacks, so tests can read item titles and visibility
     * and select items directly.
     */
    private Menu menu;

    @Before
    public void openPlayer() throws Exception {
        CacheManager.getStationsCache().clear();
        // The config load completes later, so await polls until both sample stations are cached
        // before the first one is selected.
        new MinimalConfigTask(context, null).execute();
        TestHost.await(() -> CacheManager.getStationsCache().getValues().size() == 2);
        Station station = CacheManager.getStationsCache().getValues().get(0);
        CacheClearer.selectedStation().set(station);
        CacheClearer.selectedStream().set(station.streams.get(0));
        // Minimal mode must be on before the activity is built. The assertion below confirms that
        // it makes MinimalPlayerActivity the main activity class.
        AppUtils.setMinimalMode(context, true);
        // With no start error recorded, the menu shows the version item and hides refresh. The
        // second test flips this flag.
        PreferenceUtils.putBoolean(context, "minimalError", false);

        assertEquals(MinimalPlayerActivity.class, AppUtils.getMainActivityClass(context));
        activity = Robolectric.buildActivity(MinimalPlayerActivity.class).setup().get();
        menu = new MenuBuilder(activity);
        // Create runs before prepare, as in the framework. Prepare sets titles and visibility from
        // the current state, which is why the refresh test calls it again after changing
        // minimalError.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
    }

    @After
    public void leave() {
        // These are static values, so they are reset here to keep the exit item's effects from
        // leaking into later tests.
        AppUtils.setMinimalMode(context, false);
        App.exitRequested = false;
        App.keepAlive = true;
    }

    @Test
    public void showsTheStationAndItsMenu() throws Exception {
        assertEquals("ro.bravatra.radio.unique.fragments.main.MainMinimalFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName());
        // The station item's title carries the selected station's name in parentheses.
        assertEquals("Station (Radio Impuls)", menu.findItem(R.id.menu_minimal_station).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_minimal_station).isVisible());
        assertTrue(menu.findItem(R.id.menu_minimal_quality).getTitle().toString().startsWith("Quality ("));
        assertTrue(menu.findItem(R.id.menu_minimal_quality).isVisible());
        assertTrue(menu.findItem(R.id.menu_minimal_version).isVisible());
        assertFalse(menu.findItem(R.id.menu_minimal_refresh).isVisible());

        // The station item starts WelcomeActivity with ID 100 and sets the stations one-time flag
        // back to true, so that step shows again.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_station));
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity", selector.getComponent().getClassName());
        assertEquals(100L, selector.getLongExtra("ID", 0));
        assertTrue(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_stations"));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_quality));
        // The quality item starts the same screen with ID 110 instead.
        assertEquals(110L, shadowOf(activity).getNextStartedActivity().getLongExtra("ID", 0));

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_settings));
        // Lets the fragment transaction run so the container holds the settings fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ro.bravatra.radio.unique.fragments.preference.ViewSettingsFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName());
        // Back applies what changed and returns to the home section.
        SettingsPreferenceFragment settings = (SettingsPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ((ListPreference) settings.findPreference("wifi_buffer_before")).setValue("20");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        // Every started service intent is drained because the reset command need not be the latest
        // one sent.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null; ) {
            sent.add(next.getStringExtra("service_command_name"));
        }
        assertTrue(sent.contains("ro.bravatra.radio.impuls.SERVICE_RESET_PLAYER"));
        assertEquals("ro.bravatra.radio.unique.fragments.main.MainMinimalFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getName());
        assertFalse(activity.isFinishing());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_version));
        // The version check answers later with a toast, so the test polls for its ending text
        // instead of reading it at once.
        TestHost.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().endsWith("is the latest version."));
        assertEquals(activity, App.getCurrentActivity());

        // Exit finishes the activity and sets the static App.exitRequested, which leave() resets.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_exit));
        assertTrue(activity.isFinishing());
        assertTrue(App.exitRequested);
    }

    @Test
    public void refreshAfterAFailedStartReloadsAndSwitchesTheStation() throws Exception {
        // A recorded start error swaps the version item for refresh, but only once the menu is
        // prepared again.
        PreferenceUtils.putBoolean(context, "minimalError", true);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_minimal_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_minimal_version).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_minimal_refresh));
        List<String> commands = new ArrayList<>();
        // Each started service command is collected while polling, so commands sent before the
        // station switch are kept. The poll ends when the switch command shows up.
        TestHost.await(() -> {
            Intent next = shadowOf(activity).getNextStartedService();
            if (next != null) {
                commands.add(next.getStringExtra("service_command_name"));
            }
            return commands.contains("ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION");
        });
    }
}
