/*
 * Robolectric tests for the player bar fragment on MainActivity, backed by a MusicService bound
 * through DeviceSession's shadows. Playback starts through service commands and is followed via
 * the media session's playback state and the bar's track name. Each poll advances the main looper
 * and steps the sliding panel, so device time and the panel's slide move together. The tests
 * expand the panel to the full player and check the heart, seek bar, details and queue. They also
 * check that the heart's favourites reach the content server, and that the small bar's stop and
 * play buttons drive the service. Setup builds the activity with an empty intent, while
 * openFromTheLauncher rebuilds it through the splash.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import common.radio.app.core.helpers.DeviceInfo;
import lib.radio.common.base.utils.CommonUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity;
import ro.bravatra.radio.unique.activities.player.FullDetailsActivity;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.fragments.mediabar.PlaybarFragment;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.MusicService;

/** The player bar on the main screen, driving the music service that plays from the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class, DeviceSession.Speaker.class})
public class PlayerBarTest {

    // Prepended to both the command action and the command names sent to the service.
    private static final String PREFIX = "ro.bravatra.radio.impuls.";
    private ContentServer server;
    // Bound through DeviceSession. Commands reach it through withIntent and startCommand instead
    // of a started intent.
    private ServiceController<MusicService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openMainWithThePlayer() throws Exception {
        TestHost.freshProcess();
        DeviceSession.reset();
        // The tracks cache is cleared so the live item only becomes a track once the home screen
        // loads the tracks again.
        CacheManager.tracksSource().clear();
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.chooseFirstStation();
        // the device's PCM decoder, at a pace that keeps each 1-second tone on for a while
        DeviceSession.addDecoder(50);
        service = DeviceSession.boundService();
        // An empty intent, not the splash one, so setupDone is not needed here.
        // openFromTheLauncher adds it later when a test needs the launcher path.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        activity = controller.get();
        TestHost.await(() -> bar() != null && bar().getView() != null);
    }

    @After
    public void stop() {
        // The activity is torn down before the service and the server, so the bar releases its
        // connection while the service still exists.
        controller.pause().stop().destroy();
        service.destroy();
        server.stop();
    }

    private PlaybarFragment bar() {
        return (PlaybarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.playbarContainer);
    }

    private View view(int id) {
        return bar().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int state() {
        // Returns -1 when there is no session token or no playback state yet. That value matches
        // none of the PlaybackStateCompat states the tests wait for.
        PlaybackStateCompat state = service.get().getSessionToken() != null
                ? new android.support.v4.media.session.MediaControllerCompat(activity, service.get().getSessionToken()).getPlaybackState() : null;
        return state != null ? state.getState() : -1;
    }

    private void command(String name, String param) {
        // Each command goes through onStartCommand with flags 0 and start id 1, carrying the name
        // and parameter as the two extras.
        service.withIntent(new Intent(PREFIX + "SERVICE_ACTION_CMD")
                .putExtra("service_command_name", name).putExtra("service_command_param", param)).startCommand(0, 1);
    }

    /** The device's clock moves on and the screen draws a frame: the panel's slide takes its step. */
    private void frame(long millis) {
        // computeScroll after the clock moves lets the panel's scroller take its next step, as a
        // real draw would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        ((SlidingUpPanelLayout) activity.findViewById(R.id.slidingUpMediaPanelLayout)).computeScroll();
    }

    private void waitFor(BooleanSupplier condition) {
        // the device's clock runs 1 ms a step, so the 1-second tone plays for a while
        TestHost.await(0, () -> {
            // Each poll moves the clock 1 ms and steps the panel before testing the condition, so
            // playback and the slide progress while waiting.
            frame(1);
            return condition.getAsBoolean();
        });
    }

    /** The panel's slide, frame by frame as the screen draws it, until it rests in this state at its full height. */
    private SlidingUpPanelLayout.PanelState settledPanel(SlidingUpPanelLayout.PanelState expected) {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingUpMediaPanelLayout);
        // At most 200 frames of 16 ms, about 3.2 seconds. A height of 1 or less is treated as not
        // yet laid out, even when the state already matches. The state is returned either way, so
        // a caller's assertEquals reports the actual state.
        for (int i = 0; i < 200 && (panel.getPanelState() != expected || panel.getPanelHeight() <= 1); i++) {
            frame(16);
        }
        return panel.getPanelState();
    }

    private void playPodcasts() throws Exception {
        // The podcast list is fetched from the server and cached under -1, so the provider-list
        // command has items to queue. Playback is done once the first podcast, "Invitat: Voltaj",
        // is playing.
        JSONArray items = ContentApi.getObject(activity, "list/podcasts").getJSONArray("Items");
        ArrayList<LitePodcast> podcasts = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            podcasts.add(LitePodcast.fromJson(items.getJSONObject(i)));
        }
        CacheManager.podcastsFor(-1L).setItems(podcasts);
        command(PREFIX + "SERVICE_UPDATE_MUSIC_PROVIDER_LIST", CommonUtils.buildId("2", "__BY_GENRE__", "Interviuri"));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && text(R.id.trackName).equals("Invitat: Voltaj"));
    }

    /** The podcast ids on this device's favourites list on the stand-in. */
    private List<String> favouritePodcasts() {
        return favourites("podcasts", "ID");
    }

    private List<String> favourites(String list, String idField) {
        List<String> ids = new ArrayList<>();
        try {
            // The favourites are asked for by this device's ID. Any failure becomes an
            // AssertionError because the callers run inside await lambdas that cannot throw
            // checked exceptions.
            JSONArray items = ContentApi.getObject(activity, "favorites/" + list + "?DeviceID=" + new DeviceInfo().getDeviceId(activity)).getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getString(idField));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    /** The main screen as the launcher opens it, through the Splash, which loads the config. */
    private void openFromTheLauncher() {
        // The old activity is fully torn down first, so only the new one's bar is found
        // afterwards.
        controller.pause().stop().destroy();
        TestHost.setupDone();
        controller = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup();
        activity = controller.get();
        TestHost.await(() -> bar() != null && bar().getView() != null);
    }

    private void menu(int itemId) {
        Toolbar toolbar = (Toolbar) view(R.id.toolbarMenu);
        // Checks that the item is visible before acting, so a hidden item fails here instead of
        // running anyway.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFullPlayerShowsThePodcastWithSeekBarFavouriteAndCastAndOpensItsDetails() throws Exception {
        playPodcasts();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingUpMediaPanelLayout);
        // The panel must settle collapsed before it is expanded, or the expand would race the
        // bar's own appearance.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settledPanel(SlidingUpPanelLayout.PanelState.COLLAPSED));
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, settledPanel(SlidingUpPanelLayout.PanelState.EXPANDED));
        assertEquals(View.VISIBLE, view(R.id.toolbarMenu).getVisibility());
        // the heart adds the playing podcast to this device's favourites on the stand-in; the next
        // podcast's heart is its own: it adds that one, and takes it off again
        View heart = view(R.id.favOperationMedia);
        // The heart is clicked only once enabled, which happens when the playing item's favourite
        // state is known.
        waitFor(heart::isEnabled);
        CharSequence before = heart.getContentDescription();
        heart.performClick();
        // The content description changes on the click itself, before the server confirms the add.
        assertNotEquals(before, heart.getContentDescription());
        TestHost.await(() -> favouritePodcasts().contains("2"));
        // The next podcast is not a favourite, so once it plays the heart returns to its first
        // description.
        new MediaControllerCompat(activity, service.get().getSessionToken()).getTransportControls().skipToNext();
        waitFor(() -> text(R.id.trackName).equals("Cele mai bune momente din Matinal") && heart.isEnabled());
        assertEquals(before, heart.getContentDescription());
        heart.performClick();
        TestHost.await(() -> favouritePodcasts().contains("3"));
        heart.performClick();
        assertEquals(before, heart.getContentDescription());
        // Only podcast 3 is removed. Podcast 2, added earlier, must still be on the list.
        TestHost.await(() -> !favouritePodcasts().contains("3") && favouritePodcasts().contains("2"));

        // a podcast gets the seek bar once its length is known
        waitFor(() -> view(R.id.controllersMain).getVisibility() == View.VISIBLE && ((SeekBar) view(R.id.seekBarTrack)).getMax() > 0);
        // The full player's title must match the small bar's title for the same item.
        assertEquals(text(R.id.trackName), text(R.id.trackNameFull));
        assertNotNull(((ImageView) view(R.id.bigImage)).getDrawable());
        assertNotNull(((Toolbar) view(R.id.toolbarMenu)).getMenu().findItem(R.id.media_route_menu_item));

        menu(R.id.aboutOperation);
        // Read from the application's shadow rather than the activity's, since that is where the
        // test looks for the details activity started from the menu.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PodcastDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getLongExtra("ID", 0) > 0);
    }

    @Test
    public void aBarStoppedBeforeTheServiceAnswersLetsGoOfIt() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Connection count taken before a second activity binds. That activity is stopped before
        // the looper idles, so the service never answers it, and the count must return to this
        // value.
        int bound = app.getBoundServiceConnections().size();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start();
        second.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bound, app.getBoundServiceConnections().size());
        second.destroy();
    }

    @Test
    public void fullDetailsOpensTheFullPlayer() throws Exception {
        playPodcasts();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settledPanel(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // Only create runs. The trampoline must start MainActivity and finish, and delivering that
        // intent to the existing activity must expand the panel.
        FullDetailsActivity trampoline = Robolectric.buildActivity(FullDetailsActivity.class).create().get();
        Intent main = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(trampoline.isFinishing());
        controller.newIntent(main);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, settledPanel(SlidingUpPanelLayout.PanelState.EXPANDED));
    }

    @Test
    public void theQueuePanelListsTheQueueAndPlaysTheChosenItem() throws Exception {
        playPodcasts();
        // the menu is the full player's: the bar shows, then is dragged up
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settledPanel(SlidingUpPanelLayout.PanelState.COLLAPSED));
        ((SlidingUpPanelLayout) activity.findViewById(R.id.slidingUpMediaPanelLayout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settledPanel(SlidingUpPanelLayout.PanelState.EXPANDED);
        menu(R.id.queueList);
        assertEquals(View.VISIBLE, view(R.id.queueContent).getVisibility());
        RecyclerView list = (RecyclerView) view(R.id.queueList);
        // The list shows exactly as many rows as the service's queue holds.
        assertEquals(service.get().getQueue().size(), list.getAdapter().getItemCount());
        // Row 1 is the queue's second item, so "Cele mai bune momente din Matinal" must start
        // playing.
        TestHost.tapRow(activity, R.id.queueList, 1);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && text(R.id.trackName).equals("Cele mai bune momente din Matinal"));
    }

    @Test
    public void theLiveTracksHeartAddsTheTrackToTheFavourites() throws Exception {
        // the home screen loads the latest tracks, and the live item is the track on air
        openFromTheLauncher();
        // The tracks must be cached before the on-air command, so the live item is the track
        // "Vals" rather than the station.
        TestHost.await(() -> !CacheManager.tracksSource().getItems().isEmpty());
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && text(R.id.trackName).equals("Vals"));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settledPanel(SlidingUpPanelLayout.PanelState.COLLAPSED));
        ((SlidingUpPanelLayout) activity.findViewById(R.id.slidingUpMediaPanelLayout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settledPanel(SlidingUpPanelLayout.PanelState.EXPANDED);
        View heart = view(R.id.favOperationMedia);
        waitFor(heart::isEnabled);
        heart.performClick();
        // Track favourites are keyed by TrackID instead of ID, and 301 is the live track's.
        TestHost.await(() -> favourites("tracks", "TrackID").contains("301"));
    }

    @Test
    public void aCatchupsHeartAddsItsPodcastToTheFavourites() throws Exception {
        // podcast 2 (its program is podcast 1's) plays its catch-up from its details screen (a new process: no details cached)
        openFromTheLauncher();
        // Podcast 2 is cleared so its details screen loads from the server.
        CacheClearer.clearPodcast(activity, 2);
        PodcastDetailsActivity details = Robolectric.buildActivity(PodcastDetailsActivity.class,
                new Intent().putExtra("ID", 2L).putExtra("SECONDARY_ID", -1L)).setup().get();
        TestHost.tapRow(details, R.id.catchupList, 0);
        // The command the details screen would send is captured and delivered to the bound service
        // by hand.
        service.withIntent(TestHost.nextCommand(details)).startCommand(0, 1);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && view(R.id.favOperationMedia).isEnabled());
        view(R.id.favOperationMedia).performClick();
        TestHost.await(() -> favouritePodcasts().contains("2"));
        // Only the playing podcast is added; its program, podcast 1, must not be.
        assertFalse(favouritePodcasts().contains("1"));
    }

    @Test
    public void theSmallBarShowsTheLiveItemAndItsButtonsDriveTheService() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        // the live item: the station, or its latest track once the home screen has loaded the tracks
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && (text(R.id.trackName).equals("Radio Impuls") || text(R.id.trackName).equals("Vals")));
        // The artist follows whichever live item won: "Smiley" for the track "Vals", otherwise the
        // station's tagline.
        assertEquals(text(R.id.trackName).equals("Vals") ? "Smiley" : "Cele mai noi hituri", text(R.id.artistName));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, settledPanel(SlidingUpPanelLayout.PanelState.COLLAPSED));

        // live: stop, not pause
        assertEquals(View.VISIBLE, view(R.id.stopMedia).getVisibility());
        // The stop button must leave the service stopped with the play button showing, and play
        // must bring back playing with stop showing.
        view(R.id.stopMedia).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED && view(R.id.playMedia).getVisibility() == View.VISIBLE);
        view(R.id.playMedia).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && view(R.id.stopMedia).getVisibility() == View.VISIBLE);
    }
}
