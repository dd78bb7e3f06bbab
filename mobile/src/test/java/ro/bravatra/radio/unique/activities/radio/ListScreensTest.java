/*
 * Opens MainActivity's list screens through onMenuItemSelected against a local ContentServer,
 * serving either the sample data or a temporary copy with longer lists. Before every test,
 * freshStart resets the process and empties every cached list source. Each test then calls
 * openDrawer to start the server, mark setup as done and build the activity from the Splash's
 * intent. openSection selects a screen id, waits for its list to hold enough rows, and lays the
 * list out so rows can be read. The tests cover paging, unpaged lists, the error and offline
 * views, the filter spinner, pull-to-refresh, push-driven reloads and row clicks.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import java.time.Duration;
import java.util.stream.Stream;

import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.data.cache.CacheManager;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.services.FirebaseMessagingServiceTest;

/** The list screens, opened from the drawer as the app opens them, on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Holds the copied data tree that dataWithLongLists builds; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null until openDrawer runs, and is replaced when the offline test starts a new server,
     * so stopServer always stops the latest one.
     */
    private ContentServer server;
    private MainActivity activity;

    @Before
    public void freshStart() {
        TestHost.freshProcess();
        // The lists' caches live as long as the process.
        for (lib.radio.app.core.data.source.DataSource<?> source : new lib.radio.app.core.data.source.DataSource<?>[]{
                CacheManager.getDjs(-1), CacheManager.tracksSource(), CacheManager.getScheduleItems(0),
                CacheManager.getPodcastSource(-1), CacheManager.getPodcastSource(2), CacheManager.getNewsSource(-1),
                CacheManager.getRadiosSource(), CacheManager.getVideos(0), CacheManager.getScheduleFilters()}) {
            source.clear();
        }
    }

    @After
    public void stopServer() {
        // Guards against a test that fails before openDrawer has set the server.
        if (server != null) {
            server.stop();
        }
    }

    /** A later start (setup done) through the Splash to the drawer. */
    private MainActivity openDrawer(File data) {
        server = TestHost.startServer(data);
        TestHost.setupDone();
        // The server must be running and setup marked as done before the Splash step.
        activity = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup().get();
        return activity;
    }

    private RecyclerView section() {
        // Read anew on every call, so after another menu choice this returns the newly shown
        // screen's list.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown.getView().findViewById(R.id.playlist);
    }

    private RecyclerView openSection(int id, int rows) {
        activity.onMenuItemSelected(id, "");
        // Waits until an adapter exists, holds at least rows items and the list is visible, since
        // the list can briefly show before its rows load.
        TestHost.await(() -> section().getAdapter() != null && section().getAdapter().getItemCount() >= rows
                && section().getVisibility() == View.VISIBLE);
        RecyclerView list = section();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        // Throws a NullPointerException if the row is not bound, so callers lay the list out
        // first.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.rowTitle)).getText().toString();
    }

    @Test
    public void eachListOpensFromTheDrawer() {
        openDrawer(TestHost.SAMPLE_DATA);
        assertEquals("Andrei Popescu", rowTitle(openSection(30, 3), 0));
        // Waits for 25 rows and then asserts exactly 25, so the tracks screen shows both pages and
        // no more.
        assertEquals("Smiley - Vals", rowTitle(openSection(20, 25), 0));
        assertEquals(25, section().getAdapter().getItemCount());
        // Only the end of the title is checked.
        assertTrue(rowTitle(openSection(40, 9), 0).endsWith("Matinal Impuls"));
        assertEquals("Invitat: Irina Rimes", rowTitle(openSection(50, 4), 0));
        assertEquals("Concert aniversar în Piața Mare", rowTitle(openSection(60, 3), 0));
        assertEquals("Impuls Dance", rowTitle(openSection(80, 3), 0));
        assertEquals("Live în studio: Andra", rowTitle(openSection(150, 3), 0));
    }

    /** The sample data with 45 items in each of these lists. */
    private File dataWithLongLists(String... lists) throws Exception {
        // Copies the whole sample tree into a temporary folder, keeping relative paths, and then
        // overwrites lists/<name>.json for each list named.
        File data = folder.newFolder("data");
        try (Stream<java.nio.file.Path> files = Files.walk(TestHost.SAMPLE_DATA.toPath())) {
            // The cast of the method reference lets the stream feed a for-each loop;
            // try-with-resources closes the stream that Files.walk opens.
            for (java.nio.file.Path from : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = data.toPath().resolve(TestHost.SAMPLE_DATA.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        for (String list : lists) {
            StringBuilder items = new StringBuilder("[");
            // Builds IDs 1 to 45 with titles "Item 1" to "Item 45", putting a comma before every
            // item except the first.
            for (int i = 1; i <= 45; i++) {
                items.append(i > 1 ? "," : "").append("{\"ID\":").append(i).append(",\"CategoryID\":1,\"Day\":1,\"Title\":\"Item ").append(i).append("\"}");
            }
            Files.write(new File(data, "lists/" + list + ".json").toPath(), items.append("]").toString().getBytes(StandardCharsets.UTF_8));
        }
        return data;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Each call asks for 100000 pixels, far past the end of any of these lists, and
        // RecyclerView stops at its last row.
        list.scrollBy(0, 100000);
        list.scrollBy(0, 100000);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        openDrawer(dataWithLongLists("news"));
        // 45 items arrive as pages of 20, 20 and 5, so the count goes 20, then 40, then 45.
        RecyclerView list = openSection(60, 20);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        TestHost.await(() -> list.getAdapter().getItemCount() == 40);
        scrollToEnd(list);
        TestHost.await(() -> list.getAdapter().getItemCount() == 45);
        // Further scrolls past the last page must leave both the adapter and the cache at 45.
        scrollToEnd(list);
        scrollToEnd(list);
        TestHost.await(() -> true);
        assertEquals(45, list.getAdapter().getItemCount());
        assertEquals(45, CacheManager.getNewsSource(-1).getItems().size());
    }

    @Test
    public void theUnpagedListsShowEveryPage() throws Exception {
        // The tracks' screen shows the sample's 25 tracks (two pages) in eachListOpensFromTheDrawer.
        openDrawer(dataWithLongLists("schedule", "radios"));
        // Screen 80 reads lists/radios.json, as aServerErrorShowsTheErrorView shows; both screens
        // must show all 45 items at once.
        for (int id : new int[]{40, 80}) {
            assertEquals(45, openSection(id, 45).getAdapter().getItemCount());
        }
    }

    @Test
    public void aServerErrorShowsTheErrorView() throws Exception {
        // Passing no list names gives a plain copy; deleting radios.json makes the server fail
        // that list's request.
        File data = dataWithLongLists();
        assertTrue(new File(data, "lists/radios.json").delete());
        openDrawer(data);
        activity.onMenuItemSelected(80, "");
        TestHost.await(() -> section().getRootView().findViewById(R.id.loadingError).getVisibility() == View.VISIBLE);
        // A failed load shows the error view, and the empty view stays hidden.
        assertEquals(View.GONE, section().getRootView().findViewById(R.id.loadingEmpty).getVisibility());
    }

    private Spinner filter(int choices) {
        Toolbar toolbar = section().getRootView().findViewById(R.id.toolbarUp);
        // Waits for the filter item and for its spinner to hold exactly choices entries, because
        // the categories load after the menu appears.
        TestHost.await(() -> toolbar.getMenu().findItem(R.id.menu_filter) != null
                && ((Spinner) toolbar.getMenu().findItem(R.id.menu_filter).getActionView()).getCount() == choices);
        return (Spinner) toolbar.getMenu().findItem(R.id.menu_filter).getActionView();
    }

    @Test
    public void theScheduleOpenedAfterHomeHasItsDayChoices() {
        openDrawer(TestHost.SAMPLE_DATA);
        // The home screen's schedule strip has loaded the schedule screen's list.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The home screen's schedule strip must have rows before screen 40 opens, so the day
        // choices are taken from that already-loaded list.
        TestHost.await(() -> home.getChildFragmentManager().findFragmentById(R.id.homeLatestSchedule).getView() != null
                && ((RecyclerView) home.getChildFragmentManager().findFragmentById(R.id.homeLatestSchedule).getView()
                .findViewById(R.id.playlist)).getAdapter().getItemCount() > 0);
        openSection(40, 9);
        filter(8);
    }

    @Test
    public void closeOnAReopenedFilteredListResetsTheFilterToTheScreensDefault() {
        openDrawer(TestHost.SAMPLE_DATA);
        openSection(150, 3);
        Spinner spinner = filter(3);
        // The listener is called directly with position 1, because Robolectric raises no selection
        // event from a spinner on its own.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        TestHost.await(() -> section().getAdapter().getItemCount() == 2 && section().getVisibility() == View.VISIBLE);

        // Leaving for screen 60 and coming back shows the filtered count of 2, so the filter
        // survives reopening the screen.
        activity.onMenuItemSelected(60, "");
        assertEquals(2, openSection(150, 2).getAdapter().getItemCount());
        Toolbar toolbar = section().getRootView().findViewById(R.id.toolbarUp);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton in the toolbar, which closes the filtered list; the list
            // then shows all 3 rows again and the saved filter returns to 0.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestHost.await(() -> section().getAdapter().getItemCount() == 3 && section().getVisibility() == View.VISIBLE);
        assertEquals(150, activity.getCurrentScreen());
        assertEquals(0, PreferenceUtils.getInt(activity, "_currentFragmentVideos", -1));
    }

    @Test
    public void filterReloadsTheChosenCategoryAndIsRemembered() {
        openDrawer(TestHost.SAMPLE_DATA);
        openSection(50, 4);
        Toolbar toolbar = section().getRootView().findViewById(R.id.toolbarUp);
        Spinner filter = filter(4);
        // Position 0 is "Latest" (all), then the server's categories: Interviuri (2).
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
        TestHost.await(() -> section().getAdapter().getItemCount() > 0 && section().getVisibility() == View.VISIBLE
                && CacheManager.getPodcastSource(2).getItems().size() > 0);
        // The chosen spinner position is stored under the screen's preference key.
        assertEquals(2, PreferenceUtils.getInt(activity, "_currentFragmentPodcasts", -1));
        assertEquals(CacheManager.getPodcastSource(2).getItems().size(), section().getAdapter().getItemCount());
        // After filtering, the toolbar title changes to "Matinal".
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
        // setRefreshing(true) does not notify SwipeRefreshLayout's listener, so the private
        // mListener is read by reflection and called the way a swipe gesture would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The 3 sample videos plus the one just posted make 4.
        TestHost.await(() -> list.getAdapter().getItemCount() == 4);
        // Laid out again before reading, so row 0 is bound to the new first item.
        assertEquals("Fresh video", rowTitle(relayout(list), 0));

        // The content server's pushes of new podcasts and DJs, handed to the push service: the open
        // lists (under their saved filters) show them.
        RecyclerView podcasts = openSection(50, 4);
        postTo("podcasts", "{\"Title\":\"Pushed\"}");
        push("newPodcastList");
        // The 4 podcasts plus the pushed one make 5; the list keeps the filter saved by earlier
        // visits to this screen.
        TestHost.await(() -> podcasts.getAdapter().getItemCount() == 5);
        assertEquals("Pushed", rowTitle(relayout(podcasts), 0));
        RecyclerView djs = openSection(30, 3);
        postTo("djs", "{\"Name\":\"Pushed DJ\"}");
        push("newDjList");
        TestHost.await(() -> djs.getAdapter().getItemCount() == 4);
        assertEquals("Pushed DJ", rowTitle(relayout(djs), 0));
    }

    private void push(String action) {
        // Unlike the home tests, the action itself is used as the unique id, because each action
        // is pushed only once per test here.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(
                FirebaseMessagingServiceTest.message("/topics/1624_receiveUpdates", "uniqueid", action, "action", action));
        // the push service's 100 ms delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void postTo(String list, String json) throws Exception {
        // A raw HTTP POST to the server's post/<list> path, so the app's own code plays no part in
        // adding the item; anything other than status 200 fails the test.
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
        // Row 1 opens the details screen of DJ 2, so rows map to their own items rather than to
        // the first one.
        openSection(30, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.DjDetailsActivity", details.getComponent().getClassName());
        assertEquals(2L, details.getLongExtra("ID", 0));

        openSection(20, 20).findViewHolderForAdapterPosition(0).itemView.performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.TrackDetailsActivity", details.getComponent().getClassName());
        assertEquals(5001L, details.getLongExtra("ID", 0));
        assertEquals(301L, details.getLongExtra("SECONDARY_ID", 0));

        // The row itself and its play button start different screens: details first, then the
        // YouTube player.
        View video = openSection(150, 3).findViewHolderForAdapterPosition(0).itemView;
        video.performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.details.VideoDetailsActivity", details.getComponent().getClassName());
        assertEquals(1L, details.getLongExtra("ID", 0));
        video.findViewById(R.id.rowPlay).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals("ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity", player.getComponent().getClassName());
        // the player plays the video with the config's key and closes at its end
        assertEquals(java.util.Arrays.asList("initialize key=sample-youtube-key", "loadVideo rI0001aBcDe", "closed"), TestHost.youtubePlayer(player));

        // The third podcast (category 2) plays from itself.
        openSection(50, 4).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rowPlay).performClick();
        Intent command = TestHost.nextCommand(activity);
        assertEquals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD", command.getAction());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST", command.getStringExtra("service_command_name"));
        // The play command's parameter is built from the podcast's own id, "3", unlike the home
        // strip's parameter.
        assertEquals(lib.radio.common.base.utils.CommonUtils.buildId("3", "__BY_GENRE__", "Matinal"), command.getStringExtra("service_command_param"));
    }

    @Test
    public void offlineShowsNoInternetAndRefreshRetries() {
        openDrawer(TestHost.SAMPLE_DATA);
        // Both the stopped server and the isOnline flag are needed to put the screen in its
        // no-internet state.
        server.stop();
        PlaybackState.isOnline = false;
        activity.onMenuItemSelected(60, "");
        TestHost.await(() -> section().getRootView().findViewById(R.id.loadingEmpty).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dialog_no_internet_title),
                ((TextView) section().getRootView().findViewById(R.id.emptyTitle)).getText().toString());

        // Assigned to the field so that stopServer stops this new server.
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        PlaybackState.isOnline = true;
        // The refresh menu item retries the load, which now reaches the restarted server.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        TestHost.await(() -> section().getAdapter().getItemCount() == 3 && section().getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerMenuRowOpensItsSection() {
        openDrawer(TestHost.SAMPLE_DATA);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.menuContainer);
        RecyclerView rows = menu.getView().findViewById(R.id.playlist);
        // The drawer menu lists 8 rows in the sample data.
        TestHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        relayout(rows);
        // Only the first 8 characters of the row title are compared.
        assertEquals("Calitate", rowTitle(rows, 1).substring(0, 8));
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Clicking row 3 switches to screen 40 at once; its 9 rows arrive later.
        assertEquals(40, activity.getCurrentScreen());
        TestHost.await(() -> section().getAdapter() != null && section().getAdapter().getItemCount() == 9);
    }
}
