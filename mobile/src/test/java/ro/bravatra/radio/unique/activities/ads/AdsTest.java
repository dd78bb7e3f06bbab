/*
 * Exercises the ad screens on the server's ad data: GeneralAdActivity opened by MusicService's
 * start-ads command, MediaAdActivity for the active slot, VideoAdActivity for the stream ad and
 * YoutubeAdActivity. Setup saves the config, marks playback as running, clears the video-ad caches
 * and waits for AdLoadTask to fill the current video ad, so each test begins with ads loaded.
 * Tests flip static PlaybackState and App flags to reach branches, and reset and the try/finally
 * blocks restore them. Asynchronous work is awaited with TestHost.await, often while the main
 * looper's clock is stepped.
 */
package ro.bravatra.radio.unique.activities.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import app.radio.shared.core.tasks.remote.AdLoadTask;
import app.radio.shared.core.tasks.remote.StreamAdLoadTask;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.common.core.model.ads.custom.items.GeneralAd;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.services.DeviceSession;
import ro.bravatra.radio.unique.services.MusicService;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.services.FirebaseMessagingServiceTest;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The ad screens on the ads of the content stand-in: the general ad the playback service opens, the
 * media ad of the slots, the stream's video ad and the YouTube ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ContentServerTest {

    @Before
    public void loadAds() throws Exception {
        // The config is saved before the ad load starts, so the load runs with this test's config.
        ConfigLoadTask.saveConfig(ContentApi.getObject(context, "config"));
        App.isPlaying = true;
        // Both video-ad caches are emptied first, so the await below sees a value written by this
        // load and not one left by an earlier test.
        CacheClearer.currentVideoAd().clear();
        CacheClearer.videoFileAd().clear();
        new AdLoadTask(context, null, false).execute();
        TestHost.await(() -> CacheClearer.currentVideoAd().get() != null);
    }

    @After
    public void reset() {
        // Restores the static flags that tests change, so a test that turns ads off does not carry
        // that state into the next one.
        PlaybackState.adsEnabled = true;
        App.isPlaying = false;
    }

    /**
     * The countdown shows as the toolbar title: the seconds left while it runs, and empty once the
     * ad may be closed.
     */
    private static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbarUp)).getTitle());
    }

    /** The screen MusicService starts on SERVICE_START_ADS_ACTIVITY; null when it starts none. */
    private Intent serviceIntent() {
        // Runs the service through create, one start command and destroy, then takes the screen it
        // started from the application's shadow; getNextStartedActivity also removes that intent
        // from the queue, and returns null when none was started.
        Robolectric.buildService(MusicService.class, new Intent("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD")
                .putExtra("service_command_name", "ro.bravatra.radio.impuls.SERVICE_START_ADS_ACTIVITY")).create().startCommand(0, 1).destroy();
        return shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity();
    }

    @Test
    public void theServiceShowsNoGeneralAdWhileTheConfigHasAdsOff() throws Exception {
        // A fresh copy of the config with Ads.Enabled set false is saved, so the start-ads command
        // below meets ads turned off.
        JSONObject config = ContentApi.getObject(context, "config");
        config.getJSONObject("Ads").put("Enabled", false);
        ConfigLoadTask.saveConfig(config);
        assertNull(serviceIntent());
    }

    @Test
    public void theGeneralAdShowsItsContentCountsDownOpensItsLinkAndGalleryAndClosesWhenTheTimeIsUp() throws Exception {
        // Cuts the cached ad's duration to two seconds, so the title starts at "2" and the
        // countdown ends soon in the await below.
        CacheClearer.adItem().get().duration = 2;
        GeneralAdActivity activity = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
        TextView adTitle = activity.findViewById(R.id.adTitle);
        assertEquals("Concert Impuls", adTitle.getText().toString());
        assertEquals(0xFFFFFFFF, adTitle.getCurrentTextColor());
        assertEquals("Bilete pe https://example.com/concert", ((TextView) activity.findViewById(R.id.adDescription)).getText().toString());
        assertEquals(0xFF203040, ((ColorDrawable) activity.findViewById(R.id.RootView).getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.adImage).isShown());
        assertEquals("2", title(activity));

        // While the countdown runs and ads are enforced, back is ignored and the screen stays
        // open.
        activity.onBackPressed();
        assertFalse("the ad must be watched while ads are enforced", activity.isFinishing());

        // Tapping the image opens the image gallery, not the ad's link.
        activity.findViewById(R.id.adImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.radio.ImageGalleryActivity", gallery.getComponent().getClassName());

        // Once the title is empty the countdown is over, and back now closes the screen.
        TestHost.await(() -> title(activity).isEmpty());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewAdPushGivesTheGeneralAdScreenTheNewestGeneralAd() throws Exception {
        // Posts a new general ad to the server, then delivers a push on the updates topic with
        // action newAd; the await holds until the handler has put that ad in the cache, before the
        // screen reads it.
        ContentApi.post(context, "post/ads", new JSONObject().put("Kind", "general").put("Title", "Ad nou")
                .put("ImageUrl", "{server}/files/images/placeholder.png").put("Duration", 5));
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                FirebaseMessagingServiceTest.message("/topics/1624_receiveUpdates", "uniqueid", "new-ad", "action", "newAd"));
        TestHost.await(() -> "Ad nou".equals(((GeneralAd) CacheClearer.adItem().get()).title));
        GeneralAdActivity activity = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
        assertEquals("Ad nou", ((TextView) activity.findViewById(R.id.adTitle)).getText().toString());
    }

    @Test
    public void tappingTheGeneralAdOpensItsAddressAndTheCloseIconClosesItWhenAdsAreNotEnforced() {
        GeneralAdActivity activity = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
        // The click layer over the ad opens a page screen with the ad's address in the URL extra.
        activity.findViewById(R.id.clickMeLayer).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/concert", page.getStringExtra("URL"));

        // forceWaitAd is static; it is turned off here to reach the close icon and set back to
        // true in finally, so later tests still see enforced ads.
        PlaybackState.forceWaitAd = false;
        try {
            GeneralAdActivity second = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
            Toolbar toolbar = second.findViewById(R.id.toolbarUp);
            // The close icon is looked up as an ImageButton among the toolbar's children, and each
            // one found is clicked.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            assertTrue(second.isFinishing());
        } finally {
            PlaybackState.forceWaitAd = true;
        }
    }

    @Test
    public void instantAdsOpenTheScreenOfTheirKindOnlyWhileAdsAreEnabled() throws Exception {
        // With its second argument true, the stream ad load starts VideoAdActivity itself;
        // peekNextStartedActivity polls the queue without removing the intent, so the next line
        // can still take it.
        new StreamAdLoadTask(context, true).execute();
        TestHost.await(() -> shadowOf(RuntimeEnvironmentApp.get()).peekNextStartedActivity() != null);
        assertEquals(VideoAdActivity.class.getName(), shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity().getComponent().getClassName());

        // With ads disabled, an AdLoadTask created with its last argument true runs to FINISHED
        // and leaves no started screen.
        PlaybackState.adsEnabled = false;
        AdLoadTask task = new AdLoadTask(context, null, true);
        task.execute();
        TestHost.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity());
    }

    @Test
    public void theMediaAdShowsTheActiveSlotAndItsCountdownAndIsConsumedWhenClosed() throws Exception {
        // The media ad opens without an intent extra and shows the active primary slot; its
        // countdown title is accepted at any value from 1 to 3.
        MediaAdActivity activity = Robolectric.buildActivity(MediaAdActivity.class).setup().get();
        assertEquals("Oferta zilei", ((TextView) activity.findViewById(R.id.adTitle)).getText().toString());
        assertTrue(title(activity).matches("[1-3]"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        TestHost.await(() -> title(activity).isEmpty());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Closing consumes the slot: its active flag is cleared.
        assertFalse(CacheClearer.primarySlot().get().active);
    }

    @Test
    public void theVideoAdPlaysTheStreamAdSkipsAfterItsSecondsCompletesAndCloses() throws Exception {
        // The screen is opened only after the stream ad is in the video-file cache.
        new StreamAdLoadTask(context).execute();
        TestHost.await(() -> CacheClearer.videoFileAd().get() != null);
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class).setup();
        VideoAdActivity activity = controller.get();
        // Each poll moves the main looper 50 ms, letting the player go on through skip and
        // completion until the screen finishes by itself.
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.isFinishing();
        });
        assertFalse(CacheClearer.videoFileAd().get().active);
    }

    /**
     * DeviceSession.Speaker is installed as a shadow for this test only, and addDecoder is called
     * before the stream ad is loaded.
     */
    @Test
    @Config(shadows = DeviceSession.Speaker.class)
    public void theVideoAdPausesWhenTheHeadphonesComeOutOrTheUserLeavesAndGoesOnWhenTheyGoBackIn() throws Exception {
        DeviceSession.addDecoder(0);
        new StreamAdLoadTask(context).execute();
        TestHost.await(() -> CacheClearer.videoFileAd().get() != null);
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class).setup();
        VideoAdActivity activity = controller.get();
        Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        // Each poll moves the looper 10 ms, so the player's queued work runs before isPlaying is
        // read.
        BooleanSupplier playing = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.isPlaying();
        };
        TestHost.await(playing);
        // the device tells of the unplug twice (becoming noisy, then the plug's state 0)
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Runs the queued broadcasts; the player must then be paused but still READY, not stopped
        // or idle.
        ShadowLooper.idleMainLooper();
        assertFalse(player.getPlayWhenReady());
        assertEquals(com.google.android.exoplayer2.Player.STATE_READY, player.getPlaybackState());

        // Plug state 1 means the headphones are back in, and playback must resume without any call
        // from the test.
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TestHost.await(playing);

        // the user leaves the app while the ad plays and comes back
        controller.pause().resume();
        // After pause and resume the view holds a new player instance, so the check requires a
        // player that is different from the old one and playing.
        PlayerView view = activity.findViewById(R.id.video_view);
        TestHost.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return view.getPlayer() != null && view.getPlayer() != player && view.getPlayer().isPlaying();
        });
    }

    @Test
    public void theYoutubeAdStartsThePlayerWithTheConfigKeyAndTheVideoAndClosesAtItsEnd() {
        // The log is cleared, so the YouTubePlayer entries checked below come only from this
        // screen.
        ShadowLog.clear();
        YoutubeAdActivity activity = Robolectric.buildActivity(YoutubeAdActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The player logs initialize with the config's key and loadVideo with the ad's video id;
        // by the end of the idle the screen has finished.
        assertTrue(logged("initialize key=sample-youtube-key"));
        assertTrue(logged("loadVideo rI0001aBcDe"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theYoutubeAdClosesWhenThePlayerCannotStart() {
        // An empty API key keeps the player from starting, and the screen then finishes instead of
        // staying open.
        CacheClearer.youtubeAdConfig().get().apiKey = "";
        YoutubeAdActivity activity = Robolectric.buildActivity(YoutubeAdActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * True when any entry under the YouTubePlayer tag has exactly this message.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayer")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the service and instant-ad checks the Robolectric application, whose shadow holds the
     * started-activity queue.
     */
    private static final class RuntimeEnvironmentApp {
        static android.app.Application get() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
