/*
 * Drives MainActivity's home screen under Robolectric against a local ContentServer serving
 * TestHost.SAMPLE_DATA, and checks each child module fragment's strip, headline and click targets.
 * Before every test, openHome resets the process state, empties the cached track, schedule,
 * podcast and video sources, starts the server, marks setup as done and builds the activity from
 * the Splash's intent. After every test, stopServer shuts the server down. The helpers module,
 * strip, headline, text and firstTitle look up views through home()'s child fragment manager on
 * each call, so they keep working after a test rebuilds the activity. The push and postTrack
 * helpers change content from outside the screen, and the on-air tests either feed playback states
 * directly or bind MusicService through the DeviceSession shadows.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import core.app.shared.base.utils.PreferenceUtils;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.utils.BroadcastUtils;
import lib.radio.shared.app.model.config.settings.AppConfig;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.fragments.home.modules.OnAirFragment;
import ro.bravatra.radio.unique.fragments.main.MainFragment;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.services.FirebaseMessagingServiceTest;
import ro.bravatra.radio.unique.services.MusicService;

/** The home screen's modules, on the drawer's first screen, with the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

    /**
     * Started fresh in openHome for every test and stopped in stopServer; no test replaces it.
     */
    private ContentServer server;
    /**
     * Several tests reassign this to a rebuilt MainActivity, and every view helper reads this
     * field, so later lookups go to the newest activity.
     */
    private MainActivity activity;
    /**
     * Kept so that tests can rebuild MainActivity with the same intent the Splash produced,
     * without running the Splash again.
     */
    private Intent main;

    @Before
    public void openHome() {
        TestHost.freshProcess();
        // These sources are reached through static CacheManager calls, so they are emptied here;
        // otherwise a strip could show rows left by an earlier test instead of the server's sample
        // lists.
        for (lib.radio.app.core.data.source.DataSource<?> source : new lib.radio.app.core.data.source.DataSource<?>[]{
                CacheManager.tracksSource(), CacheManager.scheduleSource(0L), CacheManager.podcastSource(-2L),
                CacheManager.videosSource(-2L)}) {
            source.clear();
        }
        // Started before mainFromSplash, so the config load that happens on the way to home has a
        // server to answer it.
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        main = TestHost.mainFromSplash();
        // A fresh start: the Splash has loaded the config before home exists, and no list is cached.
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
    }

    @After
    public void stopServer() {
        // Tests that rebuild the activity keep using this same server, so it is only stopped here.
        server.stop();
    }

    private Fragment home() {
        // The fragment in fragment_container, which is the home fragment while the current screen
        // is 10; the refresh test casts it to MainFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View module(int id) {
        // Looks the child fragment up on every call, so the view returned belongs to the current
        // activity; an id with no child fragment throws a NullPointerException here.
        return home().getChildFragmentManager().findFragmentById(id).getView();
    }

    /** Waits until the module shows at least this many rows, and lays its strip out. */
    private RecyclerView strip(int id, int rows) {
        // Polls until the module is visible and its playlist adapter holds at least rows items,
        // finding the module anew on each poll.
        TestHost.await(() -> module(id).getVisibility() == View.VISIBLE
                && ((RecyclerView) module(id).findViewById(R.id.playlist)).getAdapter().getItemCount() >= rows);
        RecyclerView list = module(id).findViewById(R.id.playlist);
        // Robolectric has no real layout pass, so the list is measured and laid out at a fixed
        // 1080x1920; without this, RecyclerView binds no rows and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String headline(int id) {
        return ((TextView) module(id).findViewById(R.id.headlineLatest)).getText().toString();
    }

    @Test
    public void eachModuleShowsItsStripWithTheConfigTitleOnAFreshStart() {
        // Right after setup, with no menu choice made, the activity's current screen is 10.
        assertEquals(10, activity.getCurrentScreen());
        int[] ids = {R.id.homeLatestTracks, R.id.homeLatestSchedule, R.id.homeLatestPodcasts, R.id.homeLatestVideos,
                R.id.homeHotNews, R.id.homeSkipNews};
        // Matched to ids by index, so reordering one array without the other breaks the pairing.
        String[] titles = {"Piese", "Program", "Podcasturi", "Video", "Pe scurt", "Știri"};
        for (int i = 0; i < ids.length; i++) {
            // Waiting for a first row before reading the headline makes sure the module has loaded
            // rather than showing its initial text.
            strip(ids[i], 1);
            assertEquals(titles[i], headline(ids[i]));
        }
        // The socials module has no playlist, so only its visibility and headline are checked,
        // without strip().
        assertEquals(View.VISIBLE, module(R.id.homeSocials).getVisibility());
        assertEquals("Urmărește-ne", headline(R.id.homeSocials));
        // Nothing plays yet: the on-air card shows the latest track as the strip loads it, and opens it.
        TestHost.await(() -> "Vals".equals(text(R.id.homeOnAir, R.id.trackName)));
        assertEquals("Smiley", text(R.id.homeOnAir, R.id.artistName));
        // The IDs expected below (5001 and 301) are the same ones the first row of the tracks
        // strip opens in aTrackOpensItsDetailsAPodcastPlaysAndABroadcastReloads.
        module(R.id.homeOnAir).findViewById(R.id.songInfo_Details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(5001L, details.getLongExtra("ID", 0));
        assertEquals(301L, details.getLongExtra("SECONDARY_ID", 0));
    }

    /** Posts a newer track to the stand-in; returns its song. */
    private String postTrack(String song) throws Exception {
        // Goes through the app's own ContentApi, so the server stores the track that later reloads
        // fetch; the song is returned so that callers can wait for it to show up.
        ContentApi.post(activity, "post/tracks", new JSONObject().put("PlaylistID", 5100).put("TrackID", 400)
                .put("Artist", "Nou").put("Song", song).put("Image", "").put("DatePlayed", "2025-05-12 15:10:00")
                .put("IsPub", false).put("IsPause", false).put("IsFavorite", false));
        return song;
    }

    /** The push server's part: a content-update push handed to the app's messaging service. */
    private static void push(String action) {
        // Creates a new service instance for every push, and appends System.nanoTime to the unique
        // id so that two pushes of the same action in one test carry different ids.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                FirebaseMessagingServiceTest.message("/topics/1624_receiveUpdates", "uniqueid", action + System.nanoTime(), "action", action));
    }

    private String text(int module, int view) {
        return ((TextView) module(module).findViewById(view)).getText().toString();
    }

    private OnAirFragment onAir() {
        return (OnAirFragment) home().getChildFragmentManager().findFragmentById(R.id.homeOnAir);
    }

    /**
     * Position 0 and playback speed 1; only the state differs between calls.
     */
    private static PlaybackStateCompat state(int state) {
        return new PlaybackStateCompat.Builder().setState(state, 0, 1f).build();
    }

    @Test
    @Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class})
    public void theOnAirCardPlaysTheStreamShowsThePlayerMetadataAndOpensTheTrack() throws Exception {
        // Turns the battery prompt off (the battery test sets the same key to true to allow it
        // again), so the play click below goes straight to a service command.
        PreferenceUtils.putBoolean(activity, "battery_dialog", false);
        // The tracks cache must be loaded before the subList(2, 3) below, which needs at least
        // three cached tracks.
        strip(R.id.homeLatestTracks, 1);
        // the music service, with the device's PCM decoder, bound by the home screen as it opens
        DeviceSession.reset();
        DeviceSession.addDecoder(0);
        // Bound before the activity is rebuilt, so the home screen connects to this service as it
        // opens.
        ServiceController<MusicService> service = DeviceSession.boundService();
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        View play = module(R.id.homeOnAir).findViewById(R.id.playMedia);
        // the service's first state (stopped) shows the play button
        TestHost.await(() -> play.getVisibility() == View.VISIBLE);
        assertEquals("Vals", text(R.id.homeOnAir, R.id.trackName));
        // a newer latest track, which only the player's new item brings to the card
        CacheManager.tracksSource().setItems(new java.util.ArrayList<>(CacheManager.tracksSource().getItems().subList(2, 3)));
        play.performClick();
        // Robolectric only records started services, so the queued play command is handed to the
        // service by hand, with start id 1.
        service.withIntent(TestHost.nextCommand(activity)).startCommand(0, 1);

        // the live item is the latest track: the player's metadata reaches the card through the screen
        TestHost.await(1, () -> play.getVisibility() == View.GONE && "Hot".equals(text(R.id.homeOnAir, R.id.trackName)));
        assertEquals("Hot", text(R.id.homeOnAir, R.id.trackName));
        assertEquals("INNA", text(R.id.homeOnAir, R.id.artistName));
        assertEquals(View.GONE, play.getVisibility());

        module(R.id.homeOnAir).findViewById(R.id.songInfo_Details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.TrackDetailsActivity", details.getComponent().getClassName());
        // 5003 and 303 are the IDs of the one track left in the cache, which the player now
        // reports.
        assertEquals(5003L, details.getLongExtra("ID", 0));
        assertEquals(303L, details.getLongExtra("SECONDARY_ID", 0));

        // a newer track's push while playing: the service rebuilds its live item and the card shows it
        String song = postTrack("Piesa nouă");
        // Drains every queued command, so that the next command awaited below is the one produced
        // by the push; the loop body is empty because dequeuing is the only effect needed.
        while (TestHost.nextCommand(activity) != null) {
            // the commands sent so far, which the service has had
        }
        // while the stream plays (not buffering)
        MediaControllerCompat session = new MediaControllerCompat(activity, service.get().getSessionToken());
        TestHost.await(1, () -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // Pushed only once the state is PLAYING, because the card follows the player only while it
        // is playing.
        push("newTrackList");
        // A one-element array lets the lambda store the intent it polls for, which the next lines
        // read.
        Intent[] update = new Intent[1];
        TestHost.await(() -> (update[0] = TestHost.nextCommand(activity)) != null);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA", update[0].getStringExtra("service_command_name"));
        // while playing, the card follows the player, not the tracks' broadcast
        assertEquals("Hot", text(R.id.homeOnAir, R.id.trackName));
        // Start id 2 follows the earlier delivery that used 1.
        service.withIntent(update[0]).startCommand(0, 2);
        TestHost.await(() -> song.equals(text(R.id.homeOnAir, R.id.trackName)));
        // Ends the service explicitly, because DeviceSession.boundService created it outside the
        // activity's lifecycle.
        service.destroy();
    }

    @Test
    public void theOnAirCardHoldsItsPlayButtonWhole() {
        // No service is bound here, so the stopped state is fed straight to the fragment; idling
        // the main looper for 100 ms lets the posted view changes run before measuring.
        onAir().onPlaybackStateChanged(state(PlaybackStateCompat.STATE_STOPPED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = module(R.id.homeOnAir).findViewById(R.id.songInfo_Details);
        View play = card.findViewById(R.id.playMedia);
        assertTrue(play.getHeight() > 0);
        // The play button must have a real height and must end within the card's bounds, not be
        // clipped by it.
        assertTrue(play.getBottom() <= card.getHeight());
    }

    @Test
    public void theBatteryPromptShowsOnceWhileTheAppIsNotExempt() {
        // A stopped state shows the play button; after the fresh start nothing has turned the
        // battery prompt off, so the first click raises it.
        onAir().onPlaybackStateChanged(state(PlaybackStateCompat.STATE_STOPPED));
        View play = module(R.id.homeOnAir).findViewById(R.id.playMedia);
        play.performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // A second click while the prompt is open must not add another dialog.
        play.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Checking the prompt's box and then pressing the negative action dismisses it, after
        // which further clicks show no prompt.
        prompt.setPromptCheckBoxChecked(true);
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(prompt.isShowing());
        play.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Exempt: no prompt, even with it allowed again.
        PreferenceUtils.putBoolean(activity, "battery_dialog", true);
        // Allowing the prompt again has no effect once PowerManager reports the package as
        // ignoring battery optimizations, so the dialog count stays at 1.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        play.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theSocialsStripShowsTheConfigNetworksAndOpensEach() {
        View socials = module(R.id.homeSocials);
        // The sample config leaves these four networks without a target, so their icons stay
        // hidden.
        for (int id : new int[]{R.id.facebookIcon, R.id.youtubeIcon, R.id.whatsAppIcon, R.id.twitterIcon}) {
            assertEquals(View.GONE, socials.findViewById(id).getVisibility());
        }
        // WhatsApp shows on the number it opens, not on the contact name.
        CacheClearer.getInstance().getContent().whatsAppContact = "Radio";
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        assertEquals(View.GONE, module(R.id.homeSocials).findViewById(R.id.whatsAppIcon).getVisibility());
        CacheClearer.getInstance().getContent().whatsAppContact = "";
        // With a phone number set, the click opens a send URL built from that number, as the
        // assertion below shows.
        CacheClearer.getInstance().getContent().whatsAppPhone = "40700000000";
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        module(R.id.homeSocials).findViewById(R.id.whatsAppIcon).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=40700000000", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        // Fetched again because the earlier view belongs to an activity that has since been
        // replaced.
        socials = module(R.id.homeSocials);
        socials.findViewById(R.id.webIcon).performClick();
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        socials.findViewById(R.id.instagramIcon).performClick();
        assertEquals("https://instagram.com/radioimpuls", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));

        // Once a package named com.instagram.android is installed, the click targets that package
        // with a /_u/ profile URI instead of passing a URL extra.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        socials.findViewById(R.id.instagramIcon).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("https://instagram.com/_u/radioimpuls", app.getDataString());
    }

    @Test
    public void pullToRefreshReloadsTheConfigAndTheStripsThenStops() throws Exception {
        strip(R.id.homeLatestTracks, 1);
        ((AppConfig) CacheClearer.getHomeCache().get()).tracksTitle = "old";
        CacheClearer.getInstance().getContent().title = "old";
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        assertEquals("old", headline(R.id.homeSocials));
        // A new track on the server means the refresh must reload the strips too, not just the
        // config.
        String song = postTrack("Piesa nouă");
        SwipeRefreshLayout refresh = home().getView().findViewById(R.id.swiperefresh);
        // refreshConfig is called directly rather than through a swipe gesture, so the spinner is
        // set by hand; the wait below relies on the refresh turning it off.
        refresh.setRefreshing(true);
        ((MainFragment) home()).refreshConfig();
        TestHost.await(() -> !refresh.isRefreshing());
        assertEquals("Piese", headline(R.id.homeLatestTracks));
        assertEquals("Urmărește-ne", headline(R.id.homeSocials));
        // The titles come back from the server's config, and the posted song becomes the first row
        // of the tracks strip.
        TestHost.await(() -> firstTitle(R.id.homeLatestTracks).contains(song));
    }

    /** The first row's title of a module's strip, laid out anew. */
    private String firstTitle(int id) {
        // The list is laid out again on every poll, because new rows arrive after any earlier
        // layout.
        RecyclerView list = module(id).findViewById(R.id.playlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Returns "" when no row is bound yet, so a waiting condition keeps polling instead of
        // throwing.
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.rowTitle)).getText().toString();
    }

    @Test
    public void contentUpdatePushesRedrawThePodcastsVideosAndHotNewsStrips() throws Exception {
        int[] ids = {R.id.homeLatestPodcasts, R.id.homeLatestVideos, R.id.homeHotNews};
        // Matched to ids by index: each entry gives the post path for the new item and the push
        // action that announces it.
        String[][] updates = {{"podcasts", "newPodcastList"}, {"videos", "newVideoList"}, {"news", "newNewsList"}};
        for (int id : ids) {
            strip(id, 1);
        }
        // new items on the content server, then its pushes, handed to the push service
        for (String[] update : updates) {
            // Every item is posted before its push, so the reload that the push triggers finds the
            // new item on the server.
            ContentApi.post(activity, "post/" + update[0], new JSONObject().put("Title", "New " + update[0]).put("IsHot", true));
            push(update[1]);
        }
        // the push service's 100 ms delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each strip's first row must become the item just posted for it; firstTitle returns ""
        // until a row exists.
        TestHost.await(() -> firstTitle(ids[0]).equals("New podcasts") && firstTitle(ids[1]).equals("New videos")
                && firstTitle(ids[2]).equals("New news"));
    }

    @Test
    public void aTrackOpensItsDetailsAPodcastPlaysAndABroadcastReloads() {
        RecyclerView tracks = strip(R.id.homeLatestTracks, 1);
        // Clicking the first row opens the same track details, with the same IDs, that the on-air
        // card opens on a fresh start.
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.TrackDetailsActivity", details.getComponent().getClassName());
        assertEquals(5001L, details.getLongExtra("ID", 0));
        assertEquals(301L, details.getLongExtra("SECONDARY_ID", 0));

        // The podcast row's play button does not open a screen; it queues a command for the music
        // service.
        strip(R.id.homeLatestPodcasts, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowPlay).performClick();
        Intent command = TestHost.nextCommand(activity);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD", command.getAction());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_HOME", command.getStringExtra("service_command_name"));
        assertEquals(lib.radio.common.base.utils.CommonUtils.buildId("1", "__BY_GENRE__", "Recent podcasts"),
                command.getStringExtra("service_command_param"));

        // The tracks' cache changes and its update broadcast redraws the strip.
        java.util.ArrayList<RadioTrackLite> one = new java.util.ArrayList<>(CacheManager.tracksSource().getItems().subList(0, 1));
        CacheManager.tracksSource().setItems(one);
        BroadcastUtils.sendBroadcast(activity, "ro.bravatra.radio.impuls.fragment.update.tracks.list");
        TestHost.await(() -> tracks.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aVideoOfTheStripPlaysInTheYoutubePlayer() {
        // A video row's click goes straight to the player; TestHost.youtubePlayer gives back the
        // player's recorded calls for that intent.
        strip(R.id.homeLatestVideos, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(TestHost.youtubePlayer(shadowOf(activity).getNextStartedActivity()).contains("loadVideo rI0001aBcDe"));
    }

    @Test
    public void minimalModePlaysTheOnAirStream() {
        // Minimal mode is set through the activity's context, and a new MainActivity is then built
        // without the Splash's intent; its playMedia button queues SERVICE_PLAY_ONAIR.
        AppUtils.setMinimalMode(activity, true);
        MainActivity minimal = Robolectric.buildActivity(MainActivity.class).setup().get();
        minimal.findViewById(R.id.playMedia).performClick();
        Intent command = TestHost.nextCommand(minimal);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR", command.getStringExtra("service_command_name"));
    }
}
