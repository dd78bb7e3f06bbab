/*
 * Exercises the whole ring of an alarm against the shared local content server. The receiver is
 * called by hand, and each command it sends to the alarm service is replayed into a single service
 * instance. The media players the service creates are watched until one starts. From the lock
 * screen the service opens, the tests press snooze, dismiss or continue and replay the command
 * that press sends. They then check playback, AlarmManager, the foreground notification and the
 * selected station and stream. The alarm and station caches and the preview alarm are emptied in
 * setUp, so each test begins only with the alarms it saves itself.
 */
package ro.bravatra.radio.unique.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.alarms.LockScreenActivity;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.utils.AlarmsUtils;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * An alarm that fires: the receiver starts the service, which plays the station, shows the
 * notification and the lock screen; the lock screen's snooze, dismiss and continue.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest extends ContentServerTest {

    /**
     * Extra key under which every service command name travels; it is checked on each service
     * intent the app starts.
     */
    private static final String CMD = "service_command_name";
    /**
     * Every MediaPlayer created during the test, in creation order; playing() looks only at the
     * newest.
     */
    private final ArrayList<MediaPlayer> players = new ArrayList<>();
    private Application app;
    /**
     * Built from the first command and then reused, so all later commands, even those for a second
     * alarm, reach the same service instance.
     */
    private ServiceController<AlarmService> service;
    /**
     * Counts the commands so that each startCommand gets a new, increasing start id: 1, 2, 3 and
     * so on.
     */
    private int commands;

    @Before
    public void setUp() {
        app = (Application) context;
        // Records each player as the code under test creates it, because the test has no other
        // handle on those players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The device would fetch the stream: here every source prepares at once and lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Emptied so that alarms, stations or a preview alarm left behind by an earlier test
        // cannot be picked up here.
        CacheManager.getAlarmsSource().clear();
        CacheManager.getStationsCache().clear();
        CacheClearer.previewAlarm().set(null);
        // Initialised after the caches are emptied and before any alarm is saved.
        AlarmsUtils.initialize(context);
    }

    /**
     * Saves an enabled alarm for 07:00 that plays the given station and stream; callers read the
     * alarm's id from the returned object.
     */
    private Alarm savedAlarm(long stationId, long streamId) {
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.stationId = stationId;
        alarm.streamId = streamId;
        alarm.stationName = "Radio Impuls";
        alarm.hour = 7;
        AlarmsUtils.saveAlarm(context, alarm);
        return alarm;
    }

    /** Runs the next command the app sent to a service, which must be the alarm service. */
    private Intent runNextCommand(String command) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        assertEquals(command, intent.getStringExtra(CMD));
        // The first command both builds and creates the service; create() runs only once, so later
        // commands reach a service that is already running.
        if (service == null) {
            service = Robolectric.buildService(AlarmService.class, intent).create();
        }
        // withIntent swaps in this command's intent before onStartCommand, so the reused service
        // always sees the newest extras.
        service.withIntent(intent).startCommand(0, ++commands);
        return intent;
    }

    private MediaPlayer playing() {
        MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        // Null when no player has been made yet or when the newest one is not in STARTED, for
        // example after it was stopped.
        return last != null && shadowOf(last).getState() == ShadowMediaPlayer.State.STARTED ? last : null;
    }

    /** The alarm fires and rings; the lock screen the service opened is shown. */
    private ActivityController<LockScreenActivity> ring(Alarm alarm) throws Exception {
        // Calls the receiver directly with the intent AlarmsUtils builds for this alarm id, which
        // is the intent the fired alarm would deliver.
        new AlarmReceiver().onReceive(context, AlarmsUtils.getAlarmIntent(context, alarm.id, false));
        runNextCommand("ro.bravatra.radio.impuls.service.start.alarm");
        // Playback may start only after the command returns, so the test waits for a started
        // player.
        TestHost.await(() -> playing() != null);
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());
        assertEquals(alarm.id, lockScreen.getIntExtra("alarmID", -1));
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, lockScreen);
        // The theme is set before setup(), so it is in place when onCreate builds the lock screen.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        return controller.setup();
    }

    @Test
    public void firedAlarmPlaysItsStationWithTheNotificationAndTheLockScreen() throws Exception {
        Alarm alarm = savedAlarm(1, 2);

        ActivityController<LockScreenActivity> lock = ring(alarm);

        // Station 1 with stream 2 is expected to play the server's tone file; playing() returns
        // the newest started player.
        assertEquals(DataSource.toDataSource(server.getBaseUrl() + "files/audio/tone.wav"), shadowOf(playing()).getDataSource());
        // The alarm sets no volume, yet 0.75 is expected on the left channel; the 0.001 margin
        // absorbs float rounding.
        assertEquals(0.75f, shadowOf(playing()).getLeftVolume(), 0.001f);
        // Hour 7 with the minute left unset gives the foreground notification the title "Alarm
        // 07:00".
        assertEquals("Alarm 07:00", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        assertEquals("Radio Impuls", ((TextView) lock.get().findViewById(R.id.stationTitle)).getText().toString());
    }

    @Test
    public void stationThatCannotPlayGivesTheBackupSound() throws Exception {
        // With the backup sound switched on, station 99 is expected to give way to the system's
        // default alarm tone.
        PreferenceUtils.putBoolean(context, "alarms_backup_sound", true);
        Alarm alarm = savedAlarm(99, 1);

        ring(alarm);

        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(playing()).getDataSource());
    }

    @Test
    public void snoozeSetsTheAlarmAgainAfterTheSnoozeMinutes() throws Exception {
        PreferenceUtils.putInt(context, "alarm_snooze_minutes", 5);
        Alarm alarm = savedAlarm(1, 2);
        ActivityController<LockScreenActivity> lock = ring(alarm);

        lock.get().findViewById(R.id.snoozeButton).performClick();
        // Taken right after the click, so the 5-second tolerance below covers the time the service
        // takes to schedule.
        long clicked = System.currentTimeMillis();
        runNextCommand("ro.bravatra.radio.impuls.service.snooze.alarm");
        // Snooze ends with the lock screen finishing, so the test waits for that before it checks.
        TestHost.await(() -> lock.get().isFinishing());

        assertNull(playing());
        ShadowAlarmManager.ScheduledAlarm snooze = null;
        // Among all alarms in AlarmManager, the snooze is the one whose saved intent carries
        // alarmSnooze=true; if several match, the last one found is kept.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getSavedIntent().getBooleanExtra("alarmSnooze", false)) {
                snooze = scheduled;
            }
        }
        assertNotNull(snooze);
        assertEquals(alarm.id, shadowOf(snooze.operation).getSavedIntent().getIntExtra("alarmID", -1));
        // Five minutes after the click is clicked + 300000 ms, and the scheduled time may differ
        // from it by up to 5000 ms.
        assertEquals(clicked + 5 * 60_000, snooze.triggerAtTime, 5_000);
    }

    @Test
    public void dismissStopsTheAlarmAndTheCloseBroadcastClosesTheLockScreen() throws Exception {
        Alarm alarm = savedAlarm(1, 2);
        ActivityController<LockScreenActivity> lock = ring(alarm);

        lock.get().findViewById(R.id.dismissButton).performClick();
        runNextCommand("ro.bravatra.radio.impuls.service.dismiss.alarm");
        TestHost.await(() -> lock.get().isFinishing());

        assertNull(playing());
        // Dismissal is expected to take the service out of the foreground, not only to stop the
        // sound.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // A one-time alarm is off once it has rung.
        assertFalse(AlarmsUtils.getAlarm(alarm.id).enabled);
    }

    @Test
    public void continueHandsTheStationToTheMusicService() throws Exception {
        Alarm alarm = savedAlarm(1, 2);
        ActivityController<LockScreenActivity> lock = ring(alarm);

        lock.get().findViewById(R.id.continue_title).performClick();
        runNextCommand("ro.bravatra.radio.impuls.service.continue.alarm");
        TestHost.await(() -> lock.get().isFinishing());

        // The service started right after the continue command is the music service, told to
        // switch station with the parameter "true".
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals("ro.bravatra.radio.unique.services.MusicService", music.getComponent().getClassName());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", music.getStringExtra(CMD));
        assertEquals("true", music.getStringExtra("service_command_param"));
        // The alarm's station 1 and stream 2 become the selected ones.
        assertEquals(1, CacheClearer.selectedStation().get().id);
        assertEquals(2, CacheClearer.selectedStream().get().id);
        assertNull(playing());

        // The notification's continue of another alarm goes through the receiver and plays that alarm's station.
        Alarm retro = savedAlarm(2, 3);
        // Rings the second alarm through the same service instance that was built during the first
        // ring.
        ring(retro);
        // Action index 2 of the last foreground notification is the continue action; its saved
        // intent is handed to the receiver as a tap would deliver it.
        PendingIntent action = shadowOf(service.get()).getLastForegroundNotification().actions[2].actionIntent;
        new AlarmReceiver().onReceive(context, shadowOf(action).getSavedIntent());
        // The command the receiver sends carries the second alarm's id, so the station switch that
        // follows uses station 2 and stream 3.
        assertEquals(retro.id, runNextCommand("ro.bravatra.radio.impuls.service.continue.alarm").getIntExtra("alarmID", -1));
        assertEquals("ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", shadowOf(app).getNextStartedService().getStringExtra(CMD));
        assertEquals(2, CacheClearer.selectedStation().get().id);
        assertEquals(3, CacheClearer.selectedStream().get().id);
    }
}
