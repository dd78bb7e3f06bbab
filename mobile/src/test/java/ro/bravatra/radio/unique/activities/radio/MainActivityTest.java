/*
 * Robolectric tests that start MainActivity through the splash intent, after a fresh process with
 * the sample content server running, setup marked done and the first station chosen. One test
 * opens the drawer by clicking the menu bar and drawing frames until it reports open. It then
 * clicks two drawer rows and checks that each started intent carries the expected ID and opens a
 * WelcomeActivity showing its list. The other tests check that a turn-off notification finishes
 * the activity, and that two back presses from the add-alarm form land on screen 10.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.activities.dialogs.WelcomeActivity;
import ro.bravatra.radio.unique.notifications.TurnOffNotificationManager;

/** The drawer shell, reached from the launcher: its opener, the selectors, the sleep timer and back through the sections. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started in openMain and stopped in stopServer, so each test gets its own server.
     */
    private ContentServer server;
    private MainActivity activity;

    @Before
    public void openMain() throws Exception {
        TestHost.freshProcess();
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        TestHost.chooseFirstStation();
        // visible() is added so the decor view can be drawn frame by frame and the views take
        // clicks.
        activity = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup().visible().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMenuBarOpensTheDrawerWhoseStationAndStreamRowsOpenTheirSelectors() {
        activity.findViewById(R.id.menuOpener).performClick();
        // the frames that slide the drawer in
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 50 steps of 20 ms, about one second of device time, ending as soon as the drawer
        // reports open. Each step draws a frame so the slide can advance.
        for (int i = 0; i < 50 && !activity.isMenuOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.isMenuOpen());
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentById(R.id.menuContainer).getView().findViewById(R.id.playlist);
        // The loop below clicks positions 1 and 7, so the list must hold all 8 rows before it
        // starts.
        TestHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        // the stream row (110, second) and the station row (100, last): each selector shows its list
        for (int[] row : new int[][]{{1, 110}, {7, 100}}) {
            // Measured and laid out to 1080 by 1920 before each click, so
            // findViewHolderForAdapterPosition has a bound holder for the row.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            rows.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
            Intent selector = shadowOf(activity).getNextStartedActivity();
            // getLongExtra falls back to 0 here, so an intent without an ID fails the check
            // instead of matching.
            assertEquals(row[1], selector.getLongExtra("ID", 0));
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, selector).setup().get();
            // Setup must not have made the selector finish itself before its list is checked.
            assertFalse(welcome.isFinishing());
            assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewStationsMultiFreq).getVisibility());
        }
    }

    @Test
    public void theSleepTimersEndClosesTheMainScreen() {
        // The test passes once the activity is finishing; the await is needed because the close
        // does not happen within the call.
        new TurnOffNotificationManager(activity).startNotification(0);
        TestHost.await(() -> activity.isFinishing());
    }

    @Test
    public void backStepsFromTheAddAlarmFormToTheAlarmsThenHome() {
        // Section 180 is the alarms list. The add item opens the form, the first back returns to
        // the alarms, and the second goes home.
        activity.openSection(180, true);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(10, activity.getCurrentScreen());
    }
}
