/*
 * Robolectric tests that run MusicService against a local ContentServer serving files from
 * ../stubs/content-data, and observe it only through a MediaControllerCompat built on the
 * service's session token. Commands arrive as start intents built by command(), and waitFor
 * advances the main looper until the session's playback state or metadata matches. The
 * DeviceSession shadows replace the platform's media session, controller and transport classes,
 * and setUp registers one decoder with them. CacheManager, CacheClearer selections and App flags
 * are static and shared by the whole process, so setUp clears DeviceSession and the track cache,
 * stores the server URL before the station list is fetched, and selects the first station and its
 * first stream before the service is created.
 */
package ro.bravatra.radio.unique.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;

import org.mockito.AdditionalAnswers;
import org.mockito.MockedConstruction;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAudioManager;

import ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import android.content.Intent;
import android.view.KeyEvent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.radio.common.lib.app.AppSettings;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.TestHost;
import lib.radio.common.base.utils.CommonUtils;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.stubs.content.ContentServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class})
public class MusicServiceTest {

    // Actions, extras and custom metadata keys are all built from this prefix, such as PREFIX +
    // "SERVICE_PLAY_ONAIR".
    private static final String PREFIX = "ro.bravatra.radio.impuls.";
    private ContentServer server;
    private Context context;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private MediaControllerCompat session;

    @Before
    public void setUp() throws Exception {
        // Robolectric's log goes to standard output so the service's logging is visible in test
        // runs.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // State left by an earlier test in the same process is cleared before the service is
        // built.
        DeviceSession.reset();
        CacheManager.tracksSource().clear();
        server = new ContentServer(new File("../stubs/content-data"));
        server.start(0);
        context = RuntimeEnvironment.getApplication();
        // ContentApi and the service resolve their requests against this URL, so it must be stored
        // before the station list is fetched.
        PreferenceUtils.putString(context, ContentApi.PREF_SERVER_URL, server.getBaseUrl());
        // the station and stream chosen in the setup
        JSONArray stations = ContentApi.getArray(context, "stations");
        Station station = Station.fromJson(stations.getJSONObject(0));
        CacheClearer.selectedStation().set(station);
        CacheClearer.selectedStream().set(station.streams.get(0));
        // the device's PCM decoder
        DeviceSession.addDecoder(0);
        // Only created, not started; each command later arrives through startCommand on this
        // controller.
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        session = new MediaControllerCompat(context, service.getSessionToken());
    }

    @After
    public void tearDown() {
        // The service is destroyed while the server is still up.
        controller.destroy();
        server.stop();
    }

    private void command(String name, String param) {
        // A null param is allowed and is sent as a null extra; each command uses start id 1.
        controller.withIntent(new android.content.Intent("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD")
                .putExtra("service_command_name", name).putExtra("service_command_param", param)).startCommand(0, 1);
    }

    private void waitFor(BooleanSupplier condition) {
        // the device's clock runs 1 ms a step, so the 1-second tone plays for a while
        TestHost.await(1, condition);
    }

    private int state() {
        // -1 stands for "no state yet", so waitFor conditions stay false instead of throwing
        // before the first state arrives.
        PlaybackStateCompat state = session.getPlaybackState();
        return state != null ? state.getState() : -1;
    }

    private MediaMetadataCompat metadata() {
        return session.getMetadata();
    }

    private ArrayList<LitePodcast> podcasts() throws Exception {
        // Unlike the status lookups below, a failed fetch throws here and fails the test.
        JSONArray items = ContentApi.getObject(context, "list/podcasts").getJSONArray("Items");
        ArrayList<LitePodcast> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(LitePodcast.fromJson(items.getJSONObject(i)));
        }
        return list;
    }

    // The system hands the service what the app started (commands, media buttons).
    private void deliverStartedServices() {
        Intent intent;
        // Every queued intent is delivered to this service's controller whatever component it
        // names, until the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    @Test
    public void playOnAirPlaysTheStationWithItsMetadataAndTheControlsAndHeadsetWork() throws Exception {
        // Plays the selected first station; its expected title, artist and image come from the
        // server's station data.
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        MediaMetadataCompat metadata = metadata();
        assertEquals("Radio Impuls", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Cele mai noi hituri", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(server.getBaseUrl() + "files/images/placeholder.png", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        assertEquals("LIVE", metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        assertEquals("Radio Impuls", metadata.getString(PREFIX + "CUSTOM_METADATA_TRACK_TITLE_ON_PLAY"));
        // 0 is expected in this flag while the live stream plays.
        assertEquals(0, metadata.getLong(PREFIX + "CUSTOM_METADATA_ISPUB_ISPAUSE"));

        session.getTransportControls().pause();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        session.getTransportControls().play();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        session.getTransportControls().stop();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);

        // the headset's button after Stop: the system hands it to the session's media button receiver
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The service's browser binder is registered for bindService, so the media button
        // receiver's send can reach the session after Stop.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        DeviceSession.mediaButtonReceiver.send(context, 0, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, hook));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // A second press, delivered as an ACTION_MEDIA_BUTTON start intent with start id 3,
        // toggles playing to paused.
        controller.withIntent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, hook)).startCommand(0, 3);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void switchStationFromAnAlarmsContinuePlaysWhenNothingPlayedBefore() throws Exception {
        // The "true" param comes from an alarm's continue; nothing has played in this test, yet it
        // must still start playing.
        command(PREFIX + "SERVICE_SWITCH_STATION", "true");
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Radio Impuls", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    @Test
    public void switchStationClearsTheCachesReloadsTheImageAndPlaysTheNewStream() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        session.getTransportControls().stop();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        // Podcasts are cached and the second station selected, so the switch can be seen clearing
        // caches and playing another stream.
        CacheManager.cachedPodcasts().setItems(podcasts());
        Station retro = Station.fromJson(ContentApi.getArray(context, "stations").getJSONObject(1));
        CacheClearer.selectedStation().set(retro);
        CacheClearer.selectedStream().set(retro.streams.get(0));

        command(PREFIX + "SERVICE_SWITCH_STATION", "true");
        // Checked right after the command, so the cache is expected to be cleared while the
        // command is handled, before any looper step.
        assertTrue(CacheManager.cachedPodcasts().getItems().isEmpty());
        // Both playback and a loaded station image are awaited, since the image arrives separately
        // from the stream.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && service.getRadioImage() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> (PREFIX + "fragment.update.radio.image").equals(i.getAction())));
        assertEquals("Impuls Retro", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    @Test
    public void providerCommandsFillTheirListsAndPlayTheGivenItem() throws Exception {
        ArrayList<LitePodcast> podcasts = podcasts();
        // Lists -1 and -2 and the favourites get the same podcasts, so each provider below can
        // find its item by id.
        CacheManager.podcastsFor(-1L).setItems(podcasts);
        CacheManager.podcastsFor(-2L).setItems(podcasts);
        CacheManager.favoritePodcasts().setItems(podcasts);
        LiteScheduleItem show = new LiteScheduleItem();
        show.id = 7;
        show.title = "Matinal Impuls";
        // The schedule item and the catch-up episode both point at the server's one-second tone so
        // they can play.
        show.audioUrl = server.getBaseUrl() + "files/audio/tone.wav";
        CacheManager.favoriteSchedules().setItems(new ArrayList<>(Arrays.asList(show)));
        CatchupEpisode episode = new CatchupEpisode();
        episode.id = 9;
        episode.podcastId = 7;
        episode.title = "Matinal, luni";
        episode.audioUrl = server.getBaseUrl() + "files/audio/tone.wav";
        CacheManager.getInstance().setCatchupEpisodes(new ArrayList<>(Arrays.asList(episode)));
        // Each row is a provider suffix, a parent label, the item id to play and the title
        // expected once it plays.
        String[][] cases = {
                {"LIST", "Interviuri", "2", "Invitat: Voltaj"},
                {"HOME", context.getString(R.string.auto_podcasts_recent), "3", "Cele mai bune momente din Matinal"},
                {"FAVS", context.getString(R.string.auto_podcasts_favs_podcast), "4", "Top 10 Retro"},
                {"FAVS_SCHEDULE", context.getString(R.string.auto_podcasts_favs_schedule), "7", "Matinal Impuls"},
                {"PODCAST_CATCHUP", "catchupPodcast", "9", "Matinal, luni"},
                {"SCHEDULE_CATCHUP", "catchupSchedule", "9", "Matinal, luni"}};
        for (String[] c : cases) {
            // buildId joins the item id with the by-genre hierarchy and the row's label into the
            // media id the provider expects.
            command(PREFIX + "SERVICE_UPDATE_MUSIC_PROVIDER_" + c[0], CommonUtils.buildId(c[2], "__BY_GENRE__", c[1]));
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && c[3].equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        }
        // After the schedule catch-up case the metadata carries both schedule id 7 and catch-up id
        // 9.
        assertEquals(7, metadata().getLong(PREFIX + "CUSTOM_METADATA_SCHEDULE_ID"));
        assertEquals(9, metadata().getLong(PREFIX + "CUSTOM_METADATA_CATCHUP_ID"));

        // skip next and previous walk the queue; a podcast resumes from where it was left
        command(PREFIX + "SERVICE_UPDATE_MUSIC_PROVIDER_LIST", CommonUtils.buildId("2", "__BY_GENRE__", "Interviuri"));
        session.getTransportControls().skipToNext();
        waitFor(() -> "Cele mai bune momente din Matinal".equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        session.getTransportControls().skipToPrevious();
        waitFor(() -> "Invitat: Voltaj".equals(metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        session.getTransportControls().skipToNext();
        session.getTransportControls().pause();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // A saved position of 700 ms out of 60000 for the current podcast must be used when play
        // resumes.
        AppSettings.savePodcastPosition(context, metadata().getLong(PREFIX + "CUSTOM_METADATA_PODCAST_ID"), 700, 60000);
        session.getTransportControls().play();
        // the player seeks before the device's audio output takes over
        for (int i = 0; i < 20 && state() != PlaybackStateCompat.STATE_BUFFERING; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(700, session.getPlaybackState().getPosition());
    }

    @Test
    public void eachPodcastsCatchupPlaysItsOwnEpisodeFromItsAudio() throws Exception {
        // the podcasts' details screens, each tapping its last catch-up
        for (long[] podcast : new long[][]{{1, 12}, {2, 13}}) {
            CacheClearer.clearPodcast(context, podcast[0]); // a new process: no details cached
            // SECONDARY_ID -1 is passed along with the podcast's ID.
            Activity details = Robolectric.buildActivity(PodcastDetailsActivity.class, new Intent()
                    .putExtra("ID", podcast[0]).putExtra("SECONDARY_ID", -1L)).setup().get();
            RecyclerView episodes = details.findViewById(R.id.catchupList);
            waitFor(() -> episodes.getAdapter() != null);
            // Measuring and laying out the list creates the view holders; without this
            // findViewHolderForAdapterPosition returns null.
            episodes.measure(0, 0);
            episodes.layout(0, 0, 1000, 2000);
            // The last adapter position is tapped, which is the catch-up expected for that
            // podcast.
            episodes.findViewHolderForAdapterPosition(episodes.getAdapter().getItemCount() - 1).itemView.performClick();
            // The tap starts the service by intent; the intents are delivered here because
            // Robolectric does not deliver them on its own.
            deliverStartedServices();
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && metadata().getLong(PREFIX + "CUSTOM_METADATA_CATCHUP_ID") == podcast[1]);
            assertEquals(server.getBaseUrl() + "files/audio/tone.wav", metadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        }
    }

    @Test
    @Config(shadows = DeviceSession.Speaker.class)
    public void anotherAppsSoundLowersThePlayerToTheChosenLevelOrPausesItTillItEndsAndItsStopGivesTheSoundBack() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        ShadowAudioManager speaker = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The listener comes from the service's last focus request, so calling it acts as the
        // system reporting focus changes.
        AudioManager.OnAudioFocusChangeListener player = speaker.getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking is expected to lower the output to 0.3 of full volume, and a later gain to bring
        // it back to 1.
        waitFor(() -> DeviceSession.Speaker.volume == 0.3f);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> DeviceSession.Speaker.volume == 1f);
        // "Stop for other sounds"
        PreferenceUtils.putBoolean(context, "audio_focus_stop", true);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // A transient pause keeps the focus request; nothing is abandoned until the user stops.
        assertNull(speaker.getLastAbandonedAudioFocusRequest());
        // the user's stop: the other app is told it may play again
        session.getTransportControls().stop();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        // The user's stop abandons focus with the same listener that was requested.
        assertEquals(player, speaker.getLastAbandonedAudioFocusRequest().getOnAudioFocusChangeListener());
    }

    @Test
    public void onMobileDataThePlayerBuffersAsTheMobileDataSettingSays() throws Exception {
        // The active network is a connected mobile network, so the mobile data buffer setting
        // applies.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceUtils.putString(context, "data_buffer_before", "2");
        // the player's load control, seen as it is made (past the player builder's default one)
        DefaultLoadControl made = new DefaultLoadControl();
        List<Object> before = new ArrayList<>();
        // Every DefaultLoadControl built in this scope becomes a mock that forwards to a real
        // instance, so the player still works while its constructor arguments are recorded.
        try (MockedConstruction<DefaultLoadControl> controls = mockConstruction(DefaultLoadControl.class,
                withSettings().defaultAnswer(AdditionalAnswers.delegatesTo(made)), (control, c) -> {
                    // Only constructors taking more than four arguments are recorded, skipping the
                    // no-argument default, and arguments 3 and 4 are kept.
                    if (c.arguments().size() > 4) {
                        before.addAll(c.arguments().subList(3, 5));
                    }
                })) {
            command(PREFIX + "SERVICE_PLAY_ONAIR", null);
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        }
        // The setting "2" is expected to appear as 2000 in both recorded arguments.
        assertEquals(Arrays.asList(2000, 2000), before);
    }

    private MediaBrowserCompat connectBrowser() throws Exception {
        ComponentName component = new ComponentName(context, MusicService.class);
        // The service's browser binder is registered for its component, so MediaBrowserCompat's
        // bind returns it without a real system bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(context, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        waitFor(browser::isConnected);
        return browser;
    }

    private List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String parentId) throws Exception {
        List<List<MediaBrowserCompat.MediaItem>> got = new ArrayList<>();
        // Only the first delivery is kept, and the parent is unsubscribed afterwards so the next
        // call on the same parent starts a fresh subscription.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> items) {
                got.add(items);
            }
        });
        waitFor(() -> !got.isEmpty());
        browser.unsubscribe(parentId);
        return got.get(0);
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // String.valueOf turns a missing title into "null" instead of throwing.
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    @Test
    public void aMediaBrowserGetsTheTreeAndSearchesItAndAnEmptyTreeWhileSetupIsNeeded() throws Exception {
        MediaBrowserCompat browser = connectBrowser();
        // searched before the tree is loaded: the search waits for it
        List<List<MediaBrowserCompat.MediaItem>> found = new ArrayList<>();
        // The search is sent right after connecting, before the tree is loaded, and its answer
        // must still hold the matching episode.
        browser.search("voltaj", null, new MediaBrowserCompat.SearchCallback() {
            @Override
            public void onSearchResult(String query, Bundle extras, List<MediaBrowserCompat.MediaItem> items) {
                found.add(items);
            }
        });
        waitFor(() -> !found.isEmpty());
        assertEquals(Arrays.asList("Invitat: Voltaj"), titles(found.get(0)));

        assertEquals("__ROOT__", browser.getRoot());
        // The root's four children are expected in this order.
        assertEquals(Arrays.asList("Radio Impuls", "Recent podcasts", "Favorite podcasts", "Favorite shows"), titles(children(browser, "__ROOT__")));
        assertEquals(4, children(browser, "__BY_GENRE__/home").size());
        // The favourite schedules are cleared, so that branch must come back as an empty list
        // rather than fail.
        CacheManager.favoriteSchedules().clear();
        assertEquals(new ArrayList<>(), titles(children(browser, "__BY_GENRE_FAV_SCHEDULE__")));

        // in the car, while the setup is owed
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_setup_completed", false);
        App.autoConnected = true;
        command(PREFIX + "SERVICE_UPDATE_METADATA", null);
        assertTrue(children(browser, "__ROOT__").isEmpty());
        assertEquals(context.getString(R.string.dialog_auto), session.getPlaybackState().getErrorMessage());
        App.autoConnected = false;
    }

    @Test
    public void theNotificationShowsTheItemItsButtonsWorkAndTheSessionOpensTheApp() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // The player's notification, looked up by its id 199800, must show the playing station.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(199800);
        assertEquals("Radio Impuls", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", shown.actions[0].title.toString());
        // The buttons' saved intents are delivered straight to the service: the first pauses and
        // the second, under start id 6, stops.
        controller.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 5);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        controller.withIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent()).startCommand(0, 6);
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);

        // The session's activity intent must open the main activity with fullDetails set.
        Intent opens = shadowOf(session.getSessionActivity()).getSavedIntent();
        assertEquals(AppUtils.getMainActivityClass(context).getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fullDetails", false));
    }

    // What the server keeps of the posted statistics (none when it has no list yet).
    private JSONObject stat(String operation) {
        try {
            // Items from the server's stats list filtered by the Operation parameter; a failure
            // also gives null, so waitFor keeps polling.
            JSONArray items = ContentApi.getObject(context, "list/stats?Operation=" + operation).getJSONArray("Items");
            return items.length() > 0 ? items.getJSONObject(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // Real seconds of listening (the counters' clock), while the device's clock runs slowly enough
    // that the 1-second tone does not end.
    private void listen(long millis) throws Exception {
        // Each pass advances the device clock 1 ms and sleeps 10 ms of real time, so 2500 ms of
        // real listening moves the device clock by at most about 250 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(10);
        }
    }

    @Test
    public void theListeningTimeOfRadioAndPodcastsReachesTheServer() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        listen(2500);
        session.getTransportControls().pause();
        // The pause is what sends the listening time; TotalSec must be at least 2 and match the
        // locally stored play total.
        waitFor(() -> stat("durations") != null);
        assertTrue(stat("durations").getLong("TotalSec") >= 2);
        assertEquals(stat("durations").getLong("TotalSec"), PreferenceUtils.getLong(context, "plays_total_play", 0));

        CacheManager.podcastsFor(-1L).setItems(podcasts());
        command(PREFIX + "SERVICE_UPDATE_MUSIC_PROVIDER_LIST", CommonUtils.buildId("2", "__BY_GENRE__", "Interviuri"));
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        listen(2500);
        session.getTransportControls().pause();
        waitFor(() -> stat("play") != null);
        JSONObject play = stat("play");
        assertEquals(String.valueOf(metadata().getLong(PREFIX + "CUSTOM_METADATA_PODCAST_ID")), play.getString("UmbracoID"));
        // PodcastListened must be two pairs of digits, such as "00:02", and UmbracoID must be the
        // playing podcast's id.
        assertTrue(play.getString("PodcastListened").matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void theServiceCommandsResetRefreshStopAndExit() throws Exception {
        command(PREFIX + "SERVICE_PLAY_ONAIR", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // Resetting the player is expected to bring playback back to playing.
        command(PREFIX + "SERVICE_RESET_PLAYER", null);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);

        ArrayList<RadioTrackLite> tracks = new ArrayList<>();
        tracks.add(new RadioTrackLite(5, 6, "Irina Rimes", "Vals", "", new java.util.Date(), false, false, false));
        // A cached track with title "Vals" and artist "Irina Rimes" must become the session's
        // title and artist as soon as the metadata command runs.
        CacheManager.tracksSource().setItems(tracks);
        command(PREFIX + "SERVICE_UPDATE_METADATA", null);
        assertEquals("Vals", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Irina Rimes", metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        command(PREFIX + "SERVICE_STOP", null);
        // SERVICE_STOP leaves the session paused, not stopped.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        command(PREFIX + "SERVICE_EXIT", null);
        // Exit stops the service itself and clears App.keepAlive; reinitialize restores the App
        // state for later tests.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(App.keepAlive);
        App.reinitialize(RuntimeEnvironment.getApplication());

        // A second service removed with its task must likewise stop itself and clear keepAlive.
        MusicService second = Robolectric.buildService(MusicService.class).create().get();
        second.onTaskRemoved(new Intent());
        assertTrue(shadowOf(second).isStoppedBySelf());
        assertFalse(App.keepAlive);
        App.reinitialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCastSessionTakesThePlaybackAndItsEndGivesItBack() throws Exception {
        // A chain of mocks: context to session manager to cast session, which gives a media client
        // and a device named "Living room".
        CastContext castContext = mock(CastContext.class);
        SessionManager sessions = mock(SessionManager.class);
        CastSession cast = mock(CastSession.class);
        RemoteMediaClient remote = mock(RemoteMediaClient.class);
        CastDevice device = mock(CastDevice.class);
        when(castContext.getSessionManager()).thenReturn(sessions);
        when(sessions.getCurrentCastSession()).thenReturn(cast);
        when(cast.getRemoteMediaClient()).thenReturn(remote);
        when(cast.getCastDevice()).thenReturn(device);
        when(device.getFriendlyName()).thenReturn("Living room");
        try (MockedStatic<CastContext> shared = mockStatic(CastContext.class)) {
            shared.when(() -> CastContext.getSharedInstance(any(Context.class))).thenReturn(castContext);
            // the service as the screens start it, with no media browser
            controller.destroy();
            controller = Robolectric.buildService(MusicService.class).create();
            service = controller.get();
            session = new MediaControllerCompat(context, service.getSessionToken());
            ArgumentCaptor<SessionManagerListener> listener = ArgumentCaptor.forClass(SessionManagerListener.class);
            verify(sessions).addSessionManagerListener(listener.capture(), eq(CastSession.class));
            command(PREFIX + "SERVICE_PLAY_ONAIR", null);
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);

            // Starting the session must make the service load the current stream on the remote
            // client and register a status callback.
            listener.getValue().onSessionStarted(cast, "session");
            // the device plays
            MediaStatus playing = mock(MediaStatus.class);
            when(playing.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_PLAYING);
            when(remote.getMediaStatus()).thenReturn(playing);
            ArgumentCaptor<RemoteMediaClient.Callback> status = ArgumentCaptor.forClass(RemoteMediaClient.Callback.class);
            verify(remote).registerCallback(status.capture());
            // The remote player reports playing, so the session reports playing and names the
            // device in its extras.
            status.getValue().onStatusUpdated();
            assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
            assertEquals("Living room", session.getExtras().getString(PREFIX + "EXTRA_CONNECTED_CAST"));
            ArgumentCaptor<MediaInfo> loaded = ArgumentCaptor.forClass(MediaInfo.class);
            verify(remote).load(loaded.capture(), any(MediaLoadOptions.class));
            assertEquals(server.getBaseUrl() + "files/audio/tone.wav", loaded.getValue().getContentId());

            // Ending the session removes the device extra and hands playback back to the local
            // player.
            listener.getValue().onSessionEnding(cast);
            listener.getValue().onSessionEnded(cast, 0);
            assertFalse(session.getExtras().containsKey(PREFIX + "EXTRA_CONNECTED_CAST"));
            waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);

            command(PREFIX + "SERVICE_STOP_CAST", null);
            // The stop-cast command ends the current session with true passed to
            // endCurrentSession.
            verify(sessions).endCurrentSession(true);
        }
    }
}
