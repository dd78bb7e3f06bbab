package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;

/** The home screen's modules, on the drawer's first screen, with the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void openHome() {
        TestHost.freshProcess();
        for (lib.radio.app.core.data.source.DataSource<?> source : new lib.radio.app.core.data.source.DataSource<?>[]{
                CacheManager.tracksSource(), CacheManager.scheduleSource(0L), CacheManager.podcastSource(-2L),
                CacheManager.videosSource(-2L)}) {
            source.clear();
        }
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] main = new Intent[1];
        TestHost.await(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().visible().get();
        // Nothing is cached yet: the modules load when the config has been reloaded.
        new ConfigLoadTask(activity, true).execute();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View module(int id) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return home.getChildFragmentManager().findFragmentById(id).getView();
    }

    /** Waits until the module shows at least this many rows, and lays its strip out. */
    private RecyclerView strip(int id, int rows) {
        TestHost.await(() -> module(id).getVisibility() == View.VISIBLE
                && ((RecyclerView) module(id).findViewById(R.id.playlist)).getAdapter().getItemCount() >= rows);
        RecyclerView list = module(id).findViewById(R.id.playlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String headline(int id) {
        return ((TextView) module(id).findViewById(R.id.headlineLatest)).getText().toString();
    }

    @Test
    public void eachModuleShowsItsStripWithTheConfigTitle() {
        assertEquals(10, activity.getCurrentScreen());
        int[] ids = {R.id.homeLatestTracks, R.id.homeLatestSchedule, R.id.homeLatestPodcasts, R.id.homeLatestVideos,
                R.id.homeHotNews, R.id.homeSkipNews};
        String[] titles = {"Piese", "Program", "Podcasturi", "Video", "Pe scurt", "Știri"};
        for (int i = 0; i < ids.length; i++) {
            strip(ids[i], 1);
            assertEquals(titles[i], headline(ids[i]));
        }
    }

    @Test
    public void aTrackOpensItsDetailsAPodcastPlaysAndABroadcastReloads() {
        RecyclerView tracks = strip(R.id.homeLatestTracks, 1);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.TrackDetailsActivity", details.getComponent().getClassName());
        assertEquals(5001L, details.getLongExtra("ID", 0));
        assertEquals(301L, details.getLongExtra("SECONDARY_ID", 0));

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
    public void minimalModePlaysTheOnAirStream() {
        AppUtils.setMinimalMode(activity, true);
        MainActivity minimal = Robolectric.buildActivity(MainActivity.class).setup().get();
        minimal.findViewById(R.id.playMedia).performClick();
        Intent command = TestHost.nextCommand(minimal);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR", command.getStringExtra("service_command_name"));
    }
}
