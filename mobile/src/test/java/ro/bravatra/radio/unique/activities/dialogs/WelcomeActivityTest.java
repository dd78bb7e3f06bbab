/*
 * Drives WelcomeActivity under Robolectric using process-wide caches and one-time preference
 * flags. Each test seeds the networks cache or the flags, opens the screen through open(), acts on
 * its views or dialogs, and then checks the selection caches, the preferences and whether the
 * activity is finishing. Before each test, languageChosen empties the caches and clears the
 * language flag. stationsDone also clears both station flags, so the screen opens on the
 * notification step. The caches and preferences outlive each test, so the reset must run before
 * every test and not depend on test order.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import shared.radio.app.core.model.station.entity.StationStream;

/** The setup screen's rules: list or carousel, the back key, the quiet interval and the notice. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * This is the Robolectric application. Every preference read and write here goes through it,
     * so a value the test writes is the one the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void languageChosen() {
        // These caches are static and would otherwise carry stations, a selection or a notice from
        // the previous test into this one.
        CacheManager.networksCache().clear();
        CacheClearer.selectedStation().clear();
        CacheClearer.selectedStream().clear();
        CacheClearer.unofficialCache().clear();
        // A one-time flag set to false marks its step as done. The tests below use the same
        // convention: after a stream is picked or the notice is read, the matching flag is false.
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_language", false);
    }

    private WelcomeActivity open() {
        // Every test opens with the same ID extra of -100. setup().visible() creates, starts and
        // resumes the activity and attaches its window, so views get real sizes for the carousel
        // geometry check.
        Intent intent = new Intent(context, WelcomeActivity.class).putExtra("ID", -100L);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().visible().get();
    }

    /**
     * Stream ids are id*10+1 upward. For example, station(2, 1) gets one stream with id 21, which
     * the carousel test expects to become the selected stream.
     */
    private static Station station(int id, int streams) {
        Station station = new Station();
        station.id = id;
        station.name = "Station " + id;
        for (int i = 1; i <= streams; i++) {
            StationStream stream = new StationStream();
            stream.id = id * 10 + i;
            station.streams.add(stream);
        }
        return station;
    }

    /**
     * Clearing both station flags skips the station and stream steps, so open() lands on the
     * notification screen.
     */
    private void stationsDone() {
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations", false);
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations_stream", false);
    }

    @Test
    public void singleStreamStationsShowAsACarouselAndAPickNeedsNoStreamList() {
        // Both stations have a single stream, so the screen shows the multi-stream view as a
        // carousel rather than a plain list.
        CacheManager.networksCache().setItems(new ArrayList<>(Arrays.asList(station(1, 1), station(2, 1))));
        WelcomeActivity welcome = open();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewStationsMultiStreams).getVisibility());
        assertEquals("Choose a stream", ((TextView) welcome.findViewById(R.id.stationsMultiStreamsTitle)).getText().toString());

        RecyclerView carousel = welcome.findViewById(R.id.listMultiStreams);
        // Runs pending main-looper work so the RecyclerView lays out and binds position 1 before
        // its view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the neighbour, drawn smaller, shows in part beside the centre card
        View neighbour = carousel.findViewHolderForAdapterPosition(1).itemView;
        // The neighbour's visible left edge is its x plus the part of its width removed by scaleX,
        // halved for each side. For example, width 600 at scale 0.8 and x 900 gives 900 +
        // 600*0.2/2 = 960, which must be below the carousel width.
        assertTrue(neighbour.getX() + neighbour.getWidth() * (1 - neighbour.getScaleX()) / 2 < carousel.getWidth());
        // Clicking station 2 selects both the station and its only stream (21), clears the stream
        // flag and finishes the activity, without showing a separate stream list.
        carousel.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, CacheClearer.selectedStation().get().id);
        assertEquals(21, CacheClearer.selectedStream().get().id);
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_stations_stream"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backIsRefusedBeforeAStationAndSavesTheNotifications() {
        CacheManager.networksCache().setItems(new ArrayList<>(Arrays.asList(station(1, 2), station(2, 1))));
        WelcomeActivity welcome = open();
        // Station 1 has two streams, so the station step stays on screen. Back is refused with a
        // toast and the activity does not finish.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
        assertEquals("Choose a station!", ShadowToast.getTextOfLatestToast());

        // The screen is reopened past both station steps. On the notification screen back is
        // accepted: it finishes the activity and leaves the restrict flag cleared.
        stationsDone();
        welcome = open();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewNotifications).getVisibility());
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_notificationSettings_restrict"));
    }

    @Test
    public void quietIntervalIsSavedFromOneDialog() {
        stationsDone();
        WelcomeActivity welcome = open();
        // A second click must not stack another dialog; exactly one is shown afterwards.
        welcome.findViewById(R.id.changeButton).performClick();
        welcome.findViewById(R.id.changeButton).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TimePicker start = dialog.getCustomView().findViewById(R.id.timePickerStart);
        // The two pickers live in the dialog's custom view. The chosen interval, 22:30 to 07:05,
        // crosses midnight.
        start.setHour(22);
        start.setMinute(30);
        TimePicker end = dialog.getCustomView().findViewById(R.id.timePickerEnd);
        end.setHour(7);
        end.setMinute(5);
        // The positive button stores the start hour and rewrites the summary with two-digit
        // fields, so hour 7 and minute 5 read 07:05.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(22, PreferenceUtils.getInt(context, "interval_start_notifications_hour", 0));
        assertEquals("Between 22:30 and 07:05", ((TextView) welcome.findViewById(R.id.limitedInterval)).getText().toString());
    }

    @Test
    public void unofficialNoticeIsShownUntilRead() {
        stationsDone();
        // Both the station and notification steps are marked done, which leaves the unofficial
        // notice as the screen to show.
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_notificationSettings_restrict", false);
        UnofficialConfig notice = new UnofficialConfig();
        notice.enabled = true;
        notice.title = "Not the official app";
        // The notice is enabled and has a title but no description. The title fills
        // titleUnofficial and the description view is gone.
        CacheClearer.unofficialCache().set(notice);
        WelcomeActivity welcome = open();
        assertEquals("Not the official app", ((TextView) welcome.findViewById(R.id.titleUnofficial)).getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.descriptionUnofficial).getVisibility());

        // Confirming clears the unofficial flag, so the notice will not appear again, and finishes
        // the activity.
        welcome.findViewById(R.id.okButton).performClick();
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_unofficial"));
        assertTrue(welcome.isFinishing());
    }
}
