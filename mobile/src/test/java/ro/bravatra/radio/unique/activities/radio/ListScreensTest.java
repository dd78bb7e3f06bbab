package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;

/** The list screens, opened from the drawer as the app opens them, on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void freshStart() {
        TestHost.freshProcess();
        // The lists' caches live as long as the process.
        for (lib.radio.app.core.data.source.DataSource<?> source : new lib.radio.app.core.data.source.DataSource<?>[]{
                CacheManager.getDjs(-1), CacheManager.getTrackDataSource(), CacheManager.getScheduleItems(0),
                CacheManager.getPodcastSource(-1), CacheManager.getPodcastSource(2), CacheManager.getNewsSource(-1),
                CacheManager.getRadiosSource(), CacheManager.getVideos(0)}) {
            source.clear();
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** A later start (setup done) through the Splash to the drawer. */
    private MainActivity openDrawer(File data) {
        server = TestHost.startServer(data);
        TestHost.setupDone();
        activity = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup().get();
        return activity;
    }

    private RecyclerView section() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown.getView().findViewById(R.id.playlist);
    }

    private RecyclerView openSection(int id, int rows) {
        activity.onMenuItemSelected(id, "");
        TestHost.await(() -> section().getAdapter() != null && section().getAdapter().getItemCount() >= rows
                && section().getVisibility() == View.VISIBLE);
        RecyclerView list = section();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.rowTitle)).getText().toString();
    }

    @Test
    public void eachListOpensFromTheDrawerWithItsFirstPage() {
        openDrawer(TestHost.SAMPLE_DATA);
        assertEquals("Andrei Popescu", rowTitle(openSection(30, 3), 0));
        assertEquals("Smiley - Vals", rowTitle(openSection(20, 20), 0));
        assertEquals(20, section().getAdapter().getItemCount());
        assertTrue(rowTitle(openSection(40, 9), 0).endsWith("Matinal Impuls"));
        assertEquals("Invitat: Irina Rimes", rowTitle(openSection(50, 4), 0));
        assertEquals("Concert aniversar în Piața Mare", rowTitle(openSection(60, 3), 0));
        assertEquals("Impuls Dance", rowTitle(openSection(80, 3), 0));
        assertEquals("Live în studio: Andra", rowTitle(openSection(150, 3), 0));
    }

    /** The sample data with a news list of 45 items. */
    private File dataWithLongNews() throws Exception {
        File data = folder.newFolder("data");
        try (Stream<java.nio.file.Path> files = Files.walk(TestHost.SAMPLE_DATA.toPath())) {
            for (java.nio.file.Path from : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = data.toPath().resolve(TestHost.SAMPLE_DATA.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        StringBuilder news = new StringBuilder("[");
        for (int i = 1; i <= 45; i++) {
            news.append(i > 1 ? "," : "").append("{\"ID\":").append(i).append(",\"CategoryID\":1,\"Title\":\"News ").append(i).append("\"}");
        }
        Files.write(new File(data, "lists/news.json").toPath(), news.append("]").toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        openDrawer(dataWithLongNews());
        RecyclerView list = openSection(60, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        TestHost.await(() -> list.getAdapter().getItemCount() == 40);
        scrollToEnd(list);
        TestHost.await(() -> list.getAdapter().getItemCount() == 45);
        scrollToEnd(list);
        scrollToEnd(list);
        TestHost.await(() -> true);
        assertEquals(45, list.getAdapter().getItemCount());
        assertEquals(45, CacheManager.getNewsSource(-1).getItems().size());
    }

    @Test
    public void filterReloadsTheChosenCategoryAndIsRemembered() {
        openDrawer(TestHost.SAMPLE_DATA);
        openSection(50, 4);
        Toolbar toolbar = section().getRootView().findViewById(R.id.toolbarUp);
        TestHost.await(() -> toolbar.getMenu().findItem(R.id.menu_filter) != null
                && ((Spinner) toolbar.getMenu().findItem(R.id.menu_filter).getActionView()).getCount() == 4);
        Spinner filter = (Spinner) toolbar.getMenu().findItem(R.id.menu_filter).getActionView();
        // Position 0 is "Latest" (all), then the server's categories: Interviuri (2).
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
        TestHost.await(() -> section().getAdapter().getItemCount() > 0 && section().getVisibility() == View.VISIBLE
                && CacheManager.getPodcastSource(2).getItems().size() > 0);
        assertEquals(2, PreferenceUtils.getInt(activity, "_currentFragmentPodcasts", -1));
        assertEquals(CacheManager.getPodcastSource(2).getItems().size(), section().getAdapter().getItemCount());
        assertEquals("Matinal", toolbar.getTitle().toString());

        // Opened again, the screen shows the same category.
        activity.onMenuItemSelected(60, "");
        RecyclerView list = openSection(50, 1);
        assertEquals(CacheManager.getPodcastSource(2).getItems().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshAndTheUpdateBroadcastReloadTheList() throws Exception {
        openDrawer(TestHost.SAMPLE_DATA);
        RecyclerView list = openSection(150, 3);
        postTo("videos", "{\"Title\":\"Fresh video\",\"VideoID\":\"xyz\"}");
        SwipeRefreshLayout swipe = list.getRootView().findViewById(R.id.swiperefresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestHost.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Fresh video", rowTitle(relayout(list), 0));

        // A push updated the podcasts' cache: the open list shows it on the broadcast.
        RecyclerView podcasts = openSection(50, 4);
        LitePodcast pushed = new LitePodcast();
        pushed.title = "Pushed";
        java.util.ArrayList<LitePodcast> items = new java.util.ArrayList<>(CacheManager.getPodcastSource(-1).getItems());
        items.add(0, pushed);
        CacheManager.getPodcastSource(-1).setItems(items);
        activity.sendBroadcast(new Intent("ro.bravatra.radio.impuls.fragment.update.podcasts.list"));
        TestHost.await(() -> podcasts.getAdapter().getItemCount() == 5);
        assertEquals("Pushed", rowTitle(relayout(podcasts), 0));
    }

    private void postTo(String list, String json) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + "post/" + list).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    private static RecyclerView relayout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void rowsOpenTheirItemsAndThePlayButtonCommandsTheService() {
        openDrawer(TestHost.SAMPLE_DATA);
        openSection(30, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.DjDetailsActivity", details.getComponent().getClassName());
        assertEquals(2L, details.getLongExtra("ID", 0));

        openSection(20, 20).findViewHolderForAdapterPosition(0).itemView.performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.TrackDetailsActivity", details.getComponent().getClassName());
        assertEquals(5001L, details.getLongExtra("ID", 0));
        assertEquals(301L, details.getLongExtra("SECONDARY_ID", 0));

        openSection(150, 3).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity", video.getComponent().getClassName());
        assertEquals("rI0001aBcDe", video.getStringExtra("key"));

        openSection(50, 4).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowPlay).performClick();
        Intent command = TestHost.nextCommand(activity);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD", command.getAction());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST", command.getStringExtra("service_command_name"));
        assertEquals(lib.radio.common.base.utils.CommonUtils.buildId("1", "__BY_GENRE__", "Interviuri"), command.getStringExtra("service_command_param"));
    }

    @Test
    public void offlineShowsNoInternetAndRefreshRetries() {
        openDrawer(TestHost.SAMPLE_DATA);
        server.stop();
        PlaybackState.isOnline = false;
        activity.onMenuItemSelected(60, "");
        TestHost.await(() -> section().getRootView().findViewById(R.id.loadingEmpty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dialog_no_internet_title),
                ((TextView) section().getRootView().findViewById(R.id.emptyTitle)).getText().toString());

        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        PlaybackState.isOnline = true;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        TestHost.await(() -> section().getAdapter().getItemCount() == 3 && section().getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerMenuRowOpensItsSection() {
        openDrawer(TestHost.SAMPLE_DATA);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.menuContainer);
        RecyclerView rows = menu.getView().findViewById(R.id.playlist);
        TestHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        relayout(rows);
        assertEquals("Calitate", rowTitle(rows, 1).substring(0, 8));
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(40, activity.getCurrentScreen());
        TestHost.await(() -> section().getAdapter() != null && section().getAdapter().getItemCount() == 9);
    }
}
