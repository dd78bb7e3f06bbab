/*
 * Exercises the favourites screen of MainActivity with TestHost's sample data. Favourites are
 * added through the ActivityUtils toggles, with each add awaited by counting the SAVED broadcast,
 * or through direct ContentApi posts. Drawer item 70 then opens FavoritesFragment, whose ViewPager
 * holds the list tabs. The tab helper selects a page, waits for its playlist to reach an expected
 * row count and lays it out so rows can be clicked. nextCommand waits for the next started service
 * that carries a command name. Tests check row titles, the commands sent to the music service, the
 * remembered tab, the YouTube player launch and the pager rebuilding after a config update.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import common.radio.app.core.helpers.DeviceInfo;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.fragments.favorites.FavoritesFragment;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.MusicService;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/** The favourites screen (70), filled from the player's calls on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Broadcast each time a favourite is saved. Tests count it to know an add has finished before
     * opening the screen.
     */
    private static final String SAVED = "ro.bravatra.radio.impuls.fragment.update.current.favorites.track";

    private ContentServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void freshStart() {
        TestHost.freshProcess();
        CacheManager.favoriteTracks().clear();
        CacheManager.favoritePodcasts().clear();
        CacheManager.favoriteSchedules().clear();
        CacheManager.getFavoriteVideos().clear();
        // Resets the remembered tab so each test opens on tab 0. The remember test depends on this
        // value changing.
        PreferenceUtils.putInt(TestHost.context(), "_currentFramentFavorites", 0);
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        // The controller is kept so the remember test can drive pause, stop, state saving and
        // resume.
        controller = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ViewPager openFavorites() {
        // The fragment's view exists only after the transaction runs, hence the wait for both the
        // fragment and its view.
        activity.onMenuItemSelected(70, "");
        TestHost.await(() -> shown() instanceof FavoritesFragment && shown().getView() != null);
        return shown().getView().findViewById(R.id.fragment_pager);
    }

    /** The tab at this position, once it shows this many rows (the play-all row included). */
    private View tab(ViewPager pager, int position, int rows) {
        pager.setCurrentItem(position);
        Fragment[] page = new Fragment[1];
        // Polls until the page fragment for this position is attached and its playlist holds
        // exactly rows items. Unless rows is 0, the list must also be visible, because an empty
        // tab shows a different view.
        TestHost.await(() -> {
            page[0] = shown().getChildFragmentManager().getFragments().stream()
                    .filter(f -> f == ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position))
                    .findFirst().orElse(null);
            RecyclerView list = page[0] == null || page[0].getView() == null ? null : page[0].getView().findViewById(R.id.playlist);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && (rows == 0 || list.getVisibility() == View.VISIBLE);
        });
        RecyclerView list = page[0].getView().findViewById(R.id.playlist);
        // An exact 1080 by 1920 layout makes the RecyclerView bind its holders, which row() needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return page[0].getView();
    }

    private static View row(View tab, int position) {
        return ((RecyclerView) tab.findViewById(R.id.playlist)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowTitle(View tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.rowTitle)).getText().toString();
    }

    private static long broadcasts(String action) {
        // Counts every matching broadcast recorded so far in the test, so each wait compares
        // against a running total, e.g. 2 after the second add.
        return shadowOf((Application) TestHost.context()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private Intent nextCommand() {
        Intent[] command = new Intent[1];
        // Skips started services with no command name and returns the first one that has one.
        TestHost.await(() -> (command[0] = shadowOf((Application) TestHost.context()).getNextStartedService()) != null
                && command[0].getStringExtra("service_command_name") != null);
        return command[0];
    }

    @Test
    public void favouritesFromThePlayerAreListedAndRemovedLeavingTheEmptyView() {
        ActivityUtils.toggleTrackFavorite(activity, true, 301, 5001, true, true);
        // Each add is awaited before the next, so the total rises from 1 to 2 in order.
        TestHost.await(() -> broadcasts(SAVED) == 1);
        ActivityUtils.toggleMediaFavorite(activity, true, 1, true, false, false, false, true, true);
        TestHost.await(() -> broadcasts(SAVED) == 2);

        ViewPager pager = openFavorites();
        // no "play all" row for tracks, which have nothing to play
        View tracks = tab(pager, 0, 1);
        // The tracks tab has a single row. On the podcasts tab, row 0 is play-all, so the single
        // podcast sits at row 1 of 2.
        assertEquals("Smiley - Vals", rowTitle(tracks, 0));
        assertEquals("Invitat: Irina Rimes", rowTitle(tab(pager, 1, 2), 1));

        // Removing the only track empties the tab, so the loadingEmpty view appears in place of
        // the list.
        ActivityUtils.removeFavoriteTrack(null, activity, 301, null);
        View empty = tracks.findViewById(R.id.loadingEmpty);
        TestHost.await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesPlayThroughTheMusicServiceAndTheTabIsRemembered() {
        ActivityUtils.toggleMediaFavorite(activity, true, 2, true, false, false, false, true, true);
        ActivityUtils.toggleMediaFavorite(activity, true, 3, false, true, true, false, true, true);
        // The first two adds are awaited together as a total of 2; the third then raises the total
        // to 3.
        TestHost.await(() -> broadcasts(SAVED) == 2);
        ActivityUtils.toggleMediaFavorite(activity, true, 1, false, true, true, false, true, true);
        TestHost.await(() -> broadcasts(SAVED) == 3);
        ViewPager pager = openFavorites();

        View podcasts = tab(pager, 1, 2);
        // The play button on podcast row 1 sends the favourites update command, and its parameter
        // holds a genre path, a title and a number.
        row(podcasts, 1).findViewById(R.id.rowPlay).performClick();
        Intent podcast = nextCommand();
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS", podcast.getStringExtra("service_command_name"));
        assertEquals("__BY_GENRE__/Favorite podcasts|2", podcast.getStringExtra("service_command_param"));

        // a second visit from the drawer (the first stays on the back stack) and Play all: the shows from the first one added
        activity.onMenuItemSelected(20, "");
        // Item 20 replaces favourites in the container, and the wait confirms the switch before
        // favourites is reopened.
        TestHost.await(() -> !(shown() instanceof FavoritesFragment));
        // Tab 3 holds play-all plus two shows, and row 0 is play-all.
        View shows = tab(openFavorites(), 3, 3);
        row(shows, 0).performClick();
        Intent all = nextCommand();
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS_SCHEDULE", all.getStringExtra("service_command_name"));
        assertEquals("__BY_GENRE__/Favorite shows|3", all.getStringExtra("service_command_param"));

        // Home: the activity saves its state; the next opening shows the tab last chosen
        controller.pause().stop().saveInstanceState(new Bundle()).start().resume();
        // After the save-and-resume cycle, the screen is left and reopened. The pager must come
        // back on tab 3, the tab chosen last, rather than tab 0.
        activity.onMenuItemSelected(20, "");
        TestHost.await(() -> !(shown() instanceof FavoritesFragment));
        assertEquals(3, openFavorites().getCurrentItem());
    }

    /**
     * The DeviceSession classes are installed as shadows for this test only, because here a
     * MusicService is actually built and started.
     */
    @Test
    @Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class})
    public void playAllOnThePodcastsTabPlaysItsListFromTheFirstInTheMusicService() {
        ActivityUtils.toggleMediaFavorite(activity, true, 3, true, false, false, false, true, true);
        TestHost.await(() -> broadcasts(SAVED) == 1);
        ActivityUtils.toggleMediaFavorite(activity, true, 1, true, false, false, false, true, true);
        TestHost.await(() -> broadcasts(SAVED) == 2);
        // Two podcasts plus play-all give 3 rows. Row 1 is the first podcast, and the service
        // queue must begin with its title.
        View podcasts = tab(openFavorites(), 1, 3);
        String first = rowTitle(podcasts, 1);
        row(podcasts, 0).performClick();
        // The play-all command intent starts a MusicService. A controller on its session token is
        // used to read the current metadata.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, nextCommand()).create().startCommand(0, 1);
        MediaControllerCompat session = new MediaControllerCompat(activity, service.get().getSessionToken());
        // the 1-second tone may end and the next item start before a look, so the queue tells the first
        TestHost.await(() -> session.getMetadata() != null && service.get().getQueue() != null && !service.get().getQueue().isEmpty()
                && first.equals(String.valueOf(service.get().getQueue().get(0).getDescription().getTitle())));
        service.destroy();
    }

    @Test
    public void aFavouriteVideoOpensTheYoutubePlayer() throws Exception {
        // Added straight through the API, which sends no SAVED broadcast, so the tab is awaited by
        // its row count alone.
        JSONObject body = new JSONObject().put("DeviceID", new DeviceInfo().getDeviceId(activity)).put("ID", 1);
        assertTrue(ContentApi.post(activity, "favorites/videos/add", body).optBoolean("Result"));

        // The video tab (position 2) has one row and no play-all row; tapping it opens the YouTube
        // player.
        row(tab(openFavorites(), 2, 1), 0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity", player.getComponent().getClassName());
        assertTrue(TestHost.youtubePlayer(player).contains("loadVideo rI0001aBcDe"));
    }

    @Test
    public void aFinishedConfigUpdateRebuildsTheTabsWhichLoadTheirLists() throws Exception {
        ActivityUtils.toggleMediaFavorite(activity, true, 1, true, false, false, false, true, true);
        TestHost.await(() -> broadcasts(SAVED) == 1);
        ViewPager pager = openFavorites();
        // Four tabs exist before the update. The pager count is what the rebuild later lowers to
        // three.
        assertEquals(4, pager.getAdapter().getCount());
        tab(pager, 1, 2);
        JSONObject body = new JSONObject().put("DeviceID", new DeviceInfo().getDeviceId(activity)).put("ID", 2);
        // This podcast is added through the API while the tab is already loaded, so only the
        // rebuild below can make the list pick it up.
        assertTrue(ContentApi.post(activity, "favorites/podcasts/add", body).optBoolean("Result"));
        java.util.ArrayList<lib.radio.common.core.models.config.station.ItemConfig> items = CacheManager.itemsCache().getList();
        // Drops config item 150 from the cached items, then broadcasts that the config update
        // finished, which rebuilds the pager.
        items.removeIf(item -> item.id == 150);
        CacheManager.itemsCache().setAll(items);
        BroadcastUtils.sendBroadcast(activity, "ro.bravatra.radio.impuls.config.update.finish");
        TestHost.await(() -> pager.getAdapter().getCount() == 3);
        // After the rebuild, the page at position 1 must reload and reach 3 rows, one more than
        // before the API add.
        tab(pager, 1, 3);
    }
}
