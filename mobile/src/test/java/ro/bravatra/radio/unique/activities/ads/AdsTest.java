package ro.bravatra.radio.unique.activities.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import app.radio.shared.core.tasks.remote.AdLoadTask;
import app.radio.shared.core.tasks.remote.StreamAdLoadTask;
import base.radio.app.core.model.config.details.VideoInfo;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity;

/**
 * The ad screens on the ads of the content stand-in: the general ad the playback service opens, the
 * media ad of the slots, the stream's video ad, the YouTube ad and the YouTube player.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ContentServerTest {

    @Before
    public void loadAds() throws Exception {
        ConfigLoadTask.saveConfig(ContentApi.getObject(context, "config"));
        App.isPlaying = true;
        new AdLoadTask(context, null, false).execute();
        waitFor(() -> CacheClearer.currentVideoAd().get() != null);
    }

    @After
    public void reset() {
        PlaybackState.adsEnabled = true;
        App.isPlaying = false;
    }

    private static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbarUp)).getTitle());
    }

    /** The intent MusicService sends on SERVICE_START_ADS_ACTIVITY. */
    private Intent serviceIntent() {
        Intent intent = new Intent().setClassName(context, "ro.bravatra.radio.unique.activities.ads.GeneralAdActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putSerializable("adObject", CacheClearer.adItem().get());
        extras.putSerializable("adObjectIsStartup", false);
        return intent.putExtras(extras);
    }

    @Test
    public void theGeneralAdShowsItsContentCountsDownOpensItsLinkAndGalleryAndClosesWhenTheTimeIsUp() throws Exception {
        CacheClearer.adItem().get().duration = 2;
        GeneralAdActivity activity = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
        TextView adTitle = activity.findViewById(R.id.adTitle);
        assertEquals("Concert Impuls", adTitle.getText().toString());
        assertEquals(0xFFFFFFFF, adTitle.getCurrentTextColor());
        assertEquals("Bilete pe https://example.com/concert", ((TextView) activity.findViewById(R.id.adDescription)).getText().toString());
        assertEquals(0xFF203040, ((ColorDrawable) activity.findViewById(R.id.RootView).getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.adImage).isShown());
        assertEquals("2", title(activity));

        activity.onBackPressed();
        assertFalse("the ad must be watched while ads are enforced", activity.isFinishing());

        activity.findViewById(R.id.adImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.radio.ImageGalleryActivity", gallery.getComponent().getClassName());

        waitFor(() -> title(activity).isEmpty());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheGeneralAdOpensItsAddressAndTheCloseIconClosesItWhenAdsAreNotEnforced() {
        GeneralAdActivity activity = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
        activity.findViewById(R.id.clickMeLayer).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/concert", page.getStringExtra("URL"));

        PlaybackState.forceWaitAd = false;
        try {
            GeneralAdActivity second = Robolectric.buildActivity(GeneralAdActivity.class, serviceIntent()).setup().get();
            Toolbar toolbar = second.findViewById(R.id.toolbarUp);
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
        new StreamAdLoadTask(context, true).execute();
        waitFor(() -> shadowOf(RuntimeEnvironmentApp.get()).peekNextStartedActivity() != null);
        assertEquals(VideoAdActivity.class.getName(), shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity().getComponent().getClassName());

        PlaybackState.adsEnabled = false;
        new AdLoadTask(context, null, true).execute();
        waitFor(() -> CacheClearer.general().get() != CacheClearer.adItem().get() || true);
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironmentApp.get()).getNextStartedActivity());
    }

    @Test
    public void theMediaAdShowsTheActiveSlotAndItsCountdownAndIsConsumedWhenClosed() throws Exception {
        MediaAdActivity activity = Robolectric.buildActivity(MediaAdActivity.class).setup().get();
        assertEquals("Oferta zilei", ((TextView) activity.findViewById(R.id.adTitle)).getText().toString());
        assertTrue(title(activity).matches("[1-3]"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        waitFor(() -> title(activity).isEmpty());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(CacheClearer.primarySlot().get().active);
    }

    @Test
    public void theVideoAdPlaysTheStreamAdSkipsAfterItsSecondsCompletesAndCloses() throws Exception {
        new StreamAdLoadTask(context).execute();
        waitFor(() -> CacheClearer.getCache().get() != null);
        ActivityController<VideoAdActivity> controller = Robolectric.buildActivity(VideoAdActivity.class).setup();
        VideoAdActivity activity = controller.get();
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return activity.isFinishing();
        });
        assertFalse(CacheClearer.getCache().get().active);
    }

    @Test
    public void theYoutubeAdStartsThePlayerWithTheConfigKeyAndTheVideoAndClosesAtItsEnd() {
        ShadowLog.clear();
        YoutubeAdActivity activity = Robolectric.buildActivity(YoutubeAdActivity.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(logged("initialize key=sample-youtube-key"));
        assertTrue(logged("loadVideo rI0001aBcDe"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theYoutubeAdClosesWhenThePlayerCannotStart() {
        CacheClearer.youtubeAdConfig().get().apiKey = "";
        YoutubeAdActivity activity = Robolectric.buildActivity(YoutubeAdActivity.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theYoutubePlayerPlaysTheVideoWithTheConfigKeyAndClosesAtItsEnd() {
        ShadowLog.clear();
        VideoInfo video = new VideoInfo();
        video.videoId = "rI0002fGhIj";
        CacheClearer.currentDetails().set(video);
        Intent intent = new Intent(context, YoutubePlayerActivity.class).putExtra("key", "rI0002fGhIj").putExtra("title", "Culise");
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(logged("initialize key=sample-youtube-key"));
        assertTrue(logged("loadVideo rI0002fGhIj"));
        assertTrue(activity.isFinishing());
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YouTubePlayer")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static final class RuntimeEnvironmentApp {
        static android.app.Application get() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
