/*
 * Fills in the alarm form fragment through its preference items and MaterialDialog pickers and
 * saves it from the menu. It then reads the alarm back from device storage and from AlarmManager.
 * Before each test, streams are loaded from the shared content server until two stations are
 * cached, so the station and stream lists have entries to pick. The helpers click a preference and
 * return the newest dialog, lay out a dialog's list so its rows exist, press the positive button
 * and find the scheduled alarm for an id. Each helper idles the main looper so that work posted by
 * the click has run.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.radio.shared.core.tasks.config.StreamsLoadTask;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.utils.AlarmsUtils;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/** The alarm form: station, stream, time, days, volume; save, preview and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddAlarmSettingsFragmentTest extends ContentServerTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        CacheManager.getAlarmsSource().clear();
        CacheManager.getStationsCache().clear();
        CacheClearer.previewAlarm().set(null);
        AlarmsUtils.initialize(context);
        // Loads stations and streams from the server; the await blocks until both stations are in
        // the cache.
        new StreamsLoadTask(context, true).execute();
        TestHost.await(() -> CacheManager.getInstance().getStations().size() == 2);
    }

    /** The form in a new screen: save and delete leave the screen they are on. */
    private AddAlarmSettingsFragment open(int alarmId) {
        // The activity field always holds the newest host, so isFinishing is checked on the screen
        // the save ran in.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        // -1 opens an empty form for a new alarm; a saved alarm's id opens that alarm for editing.
        AddAlarmSettingsFragment fragment = new AddAlarmSettingsFragment(alarmId);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private MaterialDialog click(AddAlarmSettingsFragment fragment, String key) {
        fragment.findPreference(key).performClick();
        // Idled so anything the click posted to the main thread has run before the latest dialog
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog dialog, int position) {
        RecyclerView list = dialog.getRecyclerView();
        // A dialog's list has no rows until it is measured and laid out; 500 by 1000 pixels give
        // room for the row that is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(int alarmId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An intent without an alarm id reads as -1, so it matches only a caller asking for
            // -1.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmID", -1) == alarmId) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void savesTheAlarmAndSetsItForItsNextWorkingDay() {
        AddAlarmSettingsFragment form = open(-1);

        // Position 1 is the second station, whose pick opens a stream dialog at once; position 0
        // there is stream 3 of "Impuls Retro", station 2.
        pick(click(form, "alarm_add_station"), 1);
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
        MaterialDialog time = click(form, "alarm_add_time");
        TimePicker picker = time.getCustomView().findViewById(R.id.timePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        ok(time);
        MaterialDialog repeat = click(form, "alarm_add_repeat");
        ((CompoundButton) repeat.getCustomView().findViewById(R.id.workingDaysCheck)).setChecked(true);
        ok(repeat);
        MaterialDialog volume = click(form, "alarm_add_volume");
        ((SeekBar) volume.getCustomView().findViewById(R.id.seekBar)).setProgress(60);
        ok(volume);
        // Save returns true once station, stream, time, days and volume are all set.
        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save)));

        // Kept on the device: read back as the app does at its next start.
        CacheManager.getAlarmsSource().clear();
        // Re-initialising after the cache is cleared loads the alarm from storage, which shows the
        // save was written and not only cached.
        AlarmsUtils.initialize(context);
        Alarm alarm = CacheManager.getInstance().getAlarms().get(0);
        assertEquals(2, alarm.stationId);
        assertEquals(3, alarm.streamId);
        assertEquals("Impuls Retro", alarm.stationName);
        assertEquals(6, alarm.hour);
        assertEquals(30, alarm.minute);
        assertEquals(60, alarm.volume);
        // Working days fill the first five entries, Monday to Friday, and the last two stay off.
        assertArrayEquals(new boolean[]{true, true, true, true, true, false, false}, alarm.getDays());

        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 6);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The expected trigger is today at 06:30, moved forward one day at a time while it is in
        // the past or falls on a weekend. For example, a run on a Friday at 08:00 finds Friday
        // past and skips Saturday and Sunday, landing on Monday at 06:30.
        while (next.getTimeInMillis() <= System.currentTimeMillis()
                || next.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Exact equality holds because both sides are whole minutes with the seconds and
        // milliseconds at zero.
        assertEquals(next.getTimeInMillis(), scheduled(alarm.id).triggerAtTime);
    }

    @Test
    public void editsChosenDaysPreviewsAndDeletes() {
        Alarm saved = new Alarm();
        saved.enabled = true;
        saved.stationId = 1;
        saved.streamId = 1;
        saved.stationName = "Radio Impuls";
        saved.streamName = "128 kbps";
        saved.hour = 23;
        saved.minute = 59;
        AlarmsUtils.saveAlarm(context, saved);
        AddAlarmSettingsFragment form = open(saved.id);

        // A day pressed in the repeat dialog chooses the custom days.
        MaterialDialog repeat = click(form, "alarm_add_repeat");
        CompoundButton sunday = repeat.getCustomView().findViewById(R.id.day7);
        // Set pressed before the click, as a touch would leave it.
        sunday.setPressed(true);
        sunday.performClick();
        // Picking a single day switches the repeat choice to custom.
        assertTrue(((CompoundButton) repeat.getCustomView().findViewById(R.id.customCheck)).isChecked());
        ok(repeat);
        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save)));
        // day7 is the last entry, and the alarm is expected to ring next on a Sunday.
        assertArrayEquals(new boolean[]{false, false, false, false, false, false, true}, AlarmsUtils.getAlarm(saved.id).getDays());
        assertEquals(Calendar.SUNDAY, dayOf(scheduled(saved.id).triggerAtTime));
        // Save finished the host, so a fresh form is opened for the preview.
        assertTrue(activity.isFinishing());
        form = open(saved.id);

        // The preview rings the form's alarm now, as alarm 1, and is not saved.
        Application app = (Application) context;
        assertTrue(form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_preview)));
        // The preview first sends SERVICE_STOP and then the start-alarm command, and both come out
        // of the started-services queue in that order.
        assertEquals("ro.bravatra.radio.impuls.SERVICE_STOP", shadowOf(app).getNextStartedService().getStringExtra("service_command_name"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("ro.bravatra.radio.impuls.service.start.alarm", start.getStringExtra("service_command_name"));
        assertEquals(1, start.getIntExtra("alarmID", -1));
        // Still only one alarm, which shows the preview added none.
        assertEquals(1, CacheManager.getInstance().getAlarms().size());
        assertEquals(saved.stationId, AlarmsUtils.getAlarm(1).stationId);

        // Another station, its stream dialog closed: the first station's stream is not saved with it.
        pick(click(form, "alarm_add_station"), 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).dismiss();
        // With no stream chosen for the new station, save returns false and the stored station
        // stays 1.
        assertFalse(form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save)));
        assertEquals(saved.stationId, AlarmsUtils.getAlarm(saved.id).stationId);

        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        // Delete asks for confirmation, and its positive button carries the deletion out.
        ok((MaterialDialog) ShadowDialog.getLatestDialog());
        assertTrue(CacheManager.getInstance().getAlarms().isEmpty());
        // Deleting also cancels the alarm's schedule.
        assertNull(scheduled(saved.id));
        // Re-initialising from storage still finds no alarms, which shows the deletion was
        // written.
        AlarmsUtils.initialize(context);
        assertTrue(CacheManager.getInstance().getAlarms().isEmpty());
    }

    /**
     * Returns the day of the week of an instant in the default time zone, numbered as Calendar
     * numbers it, with SUNDAY as 1.
     */
    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
