package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.radio.common.lib.app.AppSettings;
import base.radio.app.core.navigation.Navigation;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity;
import ro.bravatra.radio.shared.listeners.ListenerServiceFromWear;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.services.FirebaseMessagingServiceTest;
import ro.bravatra.radio.unique.services.MusicService;

/** The start from the launcher: the Splash's stages, its dialogs and what it hands on. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;

    @Before
    public void freshStart() {
        TestHost.freshProcess();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup runs create, start and resume; the controller is dropped, so these tests cannot stop
     * or resume the splash later.
     */
    private SplashActivity launch(Intent intent) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        return controller.setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent awaitStarted(SplashActivity splash) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the array keeps the one the
        // lambda took; the wait fails after 10 s.
        TestHost.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    private static MaterialDialog awaitDialog() {
        // An older dialog that was dismissed or is not a MaterialDialog does not count.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartRunsTheSetupThenOpensTheDrawer() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        // setupDone is not called, so the splash starts from a first run with setup_completed
        // false.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        Intent setup = awaitStarted(splash.get());
        assertEquals(WelcomeActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(-100L, setup.getLongExtra("ID", 0));
        assertFalse(PreferenceUtils.getBoolean(TestHost.context(), "SavedOneTimeVariables_setup_completed"));
        // Both networks of the sample data are already cached when the splash hands over to the
        // setup.
        assertEquals(2, CacheManager.networksCache().getList().size());

        WelcomeActivity welcome = TestHost.openOver(splash, setup, WelcomeActivity.class);
        welcome.findViewById(R.id.btnEn).performClick();
        assertEquals("en", PreferenceUtils.getString(TestHost.context(), "language_code", null));

        // A station with two streams: the stations as a list, then the chosen station's streams.
        welcome = TestHost.openOver(splash, TestHost.backTo(splash, welcome), WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewStationsMultiFreq).getVisibility());
        // Row 0 picks the station with two streams; the list then shows its streams, and row 1
        // picks the second, giving station id 1 and stream id 2.
        TestHost.tapRow(welcome, R.id.listMultiFreq, 0);
        assertEquals("Choose a stream Radio Impuls", ((TextView) welcome.findViewById(R.id.stationsMultiFreqTitle)).getText().toString());
        TestHost.tapRow(welcome, R.id.listMultiFreq, 1);
        assertEquals(1, CacheClearer.selectedStation().get().id);
        assertEquals(2, CacheClearer.selectedStream().get().id);

        welcome = TestHost.openOver(splash, TestHost.backTo(splash, welcome), WelcomeActivity.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewNotifications).getVisibility());
        ((CheckBox) welcome.findViewById(R.id.news_notifications)).setChecked(false);
        ((CheckBox) welcome.findViewById(R.id.general_notifications)).setChecked(true);
        // Save stores the checkbox states as they are: news off, general on.
        welcome.findViewById(R.id.saveButton).performClick();
        assertFalse(PreferenceUtils.getBoolean(TestHost.context(), "news_notifications"));
        assertTrue(PreferenceUtils.getBoolean(TestHost.context(), "general_notifications"));

        // After the last panel the splash starts MainActivity, marks the setup completed and
        // finishes itself.
        Intent main = TestHost.backTo(splash, welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean(TestHost.context(), "SavedOneTimeVariables_setup_completed"));
        assertTrue(splash.get().isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.drawerLayout));
    }

    @Test
    public void laterStartGoesStraightToTheDrawer() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        SplashActivity splash = launch(launcher());
        Intent main = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("enableAds", false));
        assertTrue(splash.isFinishing());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(ro.bravatra.radio.impuls.R.id.drawerLayout));
        assertEquals(10, activity.getCurrentScreen());
        // freshProcess emptied the menu cache, so its 8 entries were loaded during this start.
        assertEquals(8, lib.radio.core.common.data.cache.CacheManager.getMenu().getList().size());
    }

    @Test
    public void aPlayFromSearchStartHandsItsQueryToTheMainScreen() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        // The search action's query extra is passed on under the same key.
        Intent main = awaitStarted(launch(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "retro")));
        assertEquals("retro", main.getStringExtra("query"));
    }

    @Test
    public void withoutPlayServicesTheStartSaysSoFirstThenLoads() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        // With installed false the shadow runs the library's own check, which finds no Play
        // services package on this device.
        TestHost.PlayServices.installed = false;
        SplashActivity splash = launch(launcher());
        MaterialDialog dialog = awaitDialog();
        assertEquals("Google Play services missing", dialog.getTitleView().getText().toString());
        // the library's check found the app's Play services version (manifest meta-data) and no Play services
        assertTrue(ShadowLog.getLogsForTag("AppInitializer").isEmpty());
        // The positive button dismisses the notice and the start goes on to the main screen.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    @Config(shadows = {DeviceSession.Session.class, DeviceSession.Controller.class, DeviceSession.Transport.class})
    public void openFromTheWatchPlaysTheStationOnceTheDrawerIsUpWithoutAdsForThatStartOnly() throws Exception {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        TestHost.chooseFirstStation();
        // the watch's OPEN, handed to the phone's listener; the data layer takes the answer
        MessageEvent open = mock(MessageEvent.class);
        when(open.getPath()).thenReturn("/ro_bravatra_radio_impuls_wearapp");
        when(open.getData()).thenReturn("OPEN".getBytes(StandardCharsets.UTF_8));
        // Wearable is mocked only inside this block, so the listener's answer goes to a mock
        // MessageClient and the static is restored on close.
        try (MockedStatic<Wearable> wearable = mockStatic(Wearable.class)) {
            wearable.when(() -> Wearable.getMessageClient(any(Context.class))).thenReturn(mock(MessageClient.class));
            Robolectric.setupService(ListenerServiceFromWear.class).onMessageReceived(open);
        }
        // The listener starts an activity on the application; that intent launches the splash,
        // which then hands on to the main screen.
        Intent main = awaitStarted(launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        // The session shadows and decoder are reset after the splash and before the service is
        // bound and the main screen sends its commands.
        DeviceSession.reset();
        DeviceSession.addDecoder(0);
        ServiceController<MusicService> service = DeviceSession.boundService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // nextCommand skips the plain bindings, which carry no action; each command is replayed
        // into the service because Robolectric only records started services.
        for (Intent command; (command = TestHost.nextCommand(activity)) != null; ) {
            service.withIntent(command).startCommand(0, 1);
        }
        MediaControllerCompat session = new MediaControllerCompat(activity, service.get().getSessionToken());
        TestHost.await(1, () -> session.getPlaybackState() != null && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // An instant ad pushed in this session opens no screen.
        CacheClearer.general().clear();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            shadowOf(activity).getNextStartedActivity();
        }
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                FirebaseMessagingServiceTest.message("/topics/1624_receiveUpdates", "uniqueid", "instant-ad", "action", "newInstantAd"));
        TestHost.await(() -> CacheClearer.general().get() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        service.destroy();

        // A later start from the launcher has its own autoplay (off) and its ads.
        Intent later = awaitStarted(launch(launcher()));
        assertTrue(later.getBooleanExtra("enableAds", false));
        assertNull(TestHost.nextCommand(Robolectric.buildActivity(MainActivity.class, later).setup().get()));
    }

    @Test
    public void serverDownShowsNoInternetAndRetryLoadsOnceItIsUp() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        int port = java.net.URI.create(server.getBaseUrl()).getPort();
        server.stop();
        TestHost.setupDone();
        SplashActivity splash = launch(launcher());
        MaterialDialog dialog = awaitDialog();
        assertEquals("No internet connection", dialog.getTitleView().getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        server = new ContentServer(TestHost.SAMPLE_DATA);
        server.start(port);
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void serverErrorRefreshDoublesTheTimeoutUpTo240() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.pointAt(server.getBaseUrl() + "missing/");
        launch(launcher());
        // Each refresh press doubles the connection timeout up to 240: first 120, then 240, then
        // it stays at 240.
        int[] expected = {120, 240, 240};
        for (int timeout : expected) {
            MaterialDialog dialog = awaitDialog();
            assertEquals("Server problems", dialog.getTitleView().getText().toString());
            dialog.getActionButton(DialogAction.NEUTRAL).performClick();
            assertEquals(timeout, AppSettings.getConnectionTimeout(TestHost.context()));
        }
        // After a retry the positive button falls back to the minimal app.
        MaterialDialog dialog = awaitDialog();
        // After the retries the positive button reads OK, the way into the minimal app.
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void minimalRunEndsInMinimalMode() {
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        Intent main = awaitStarted(launch(launcher().putExtra("minimal_run", true)));
        // The minimal_run extra sets navigation mode 10; only that the started intent names a
        // component is checked.
        assertEquals(10, Navigation.getMode(TestHost.context()));
        assertNotNull(main.getComponent());
    }

    @Test
    public void updateRequiredShowsTheUpdateDialog() throws Exception {
        File data = folder.newFolder("data");
        // Files.walk visits a directory before its entries, so each target directory exists before
        // its files are copied in.
        try (Stream<java.nio.file.Path> files = Files.walk(TestHost.SAMPLE_DATA.toPath())) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = data.toPath().resolve(TestHost.SAMPLE_DATA.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        File config = new File(data, "config.json");
        String json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // replaceFirst inserts after the first opening brace, so {"a":1} becomes {"Setup":
        // {"UpdateRequired": true},"a":1}, giving the top-level object a Setup key ahead of the
        // others.
        Files.write(config.toPath(), json.replaceFirst("\\{", "{\"Setup\": {\"UpdateRequired\": true},")
                .getBytes(StandardCharsets.UTF_8));
        server = TestHost.startServer(data);
        TestHost.setupDone();
        SplashActivity splash = launch(launcher());
        MaterialDialog dialog = awaitDialog();
        assertEquals("A new version of Radio Impuls", dialog.getTitleView().getText().toString());
        // The update dialog holds the start: no screen opens until it is answered.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // "OK" goes on in the minimal app, without asking again.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(10, Navigation.getMode(TestHost.context()));
        assertEquals("ro.bravatra.radio.unique.activities.player.MinimalPlayerActivity", awaitStarted(splash).getComponent().getClassName());
        // A single shown dialog over the whole test proves the update question was not asked
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deepLinkStoresTheActionAndId() {
        TestHost.pointAt("http://127.0.0.1:9/");
        // The link's last two path segments are stored: play as radio_action and 42 as radio_ID.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("radioimpuls://open/x/play/42")));
        assertEquals("play", PreferenceUtils.getString(TestHost.context(), "radio_action", null));
        assertEquals(42L, PreferenceUtils.getLong(TestHost.context(), "radio_ID", 0));
    }
}
