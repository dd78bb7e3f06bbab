/*
 * Runs alarms in a started service: onStartCommand reads a command name from SERVICE_ACTION_CMD
 * intents and sets all cached alarms, starts one (notification plus playback through AlarmPlayer),
 * continues it as normal station playback, dismisses it or snoozes it. The player and its callback
 * live in fields so that playBackup can retry after playback errors, counting attempts in
 * retryCount, and dismissAlarm can stop the player, remove the notification and leave the lock
 * screen. Each intent is bracketed by alarmNotifier.startCommand and finishCommand, and
 * START_STICKY asks the system to recreate the service if its process is killed.
 */
package ro.bravatra.radio.unique.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.player.AlarmPlayer;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.ServiceHost;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.core.common.player.AudioPlayer;
import app.radio.common.lib.app.AppSettings;
import shared.radio.core.common.utils.AlarmsUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;

public class AlarmService extends Service {
    private AlarmNotifier alarmNotifier;
    private AudioPlayer audioPlayer;
    /**
     * Callback shared by the first play and the retries in playBackup; a new one is built on each
     * start command.
     */
    private AudioPlayer.PlayerCallback playerCallback;
    /**
     * Failed playback attempts for the current alarm; reset to 0 each time an alarm starts.
     */
    private int retryCount;
    /**
     * dismissAlarm looks up and updates only IDs above this value, so dismissAlarm(-1) clears
     * playback, notification and lock screen without touching any stored alarm.
     */
    public static final int NO_ID = 0;

    // ******************************************************************************************
    /**
     * Stop the alarm. Clear everything.
     * @param alarmID
     *            The alarm to dismiss.
     */
    private void dismissAlarm(int alarmID)
    {
        try
        {
            // The player is stopped and released here, so the next start command builds a fresh
            // one.
            if (audioPlayer != null) {
                audioPlayer.stop(true);
                audioPlayer = null;
            }

            // Remove notification
            alarmNotifier.cancelNotification();

            // Sent for every ID, including -1, so the lock screen of a previous alarm closes when
            // a new alarm replaces it.
            AlarmsUtils.sendBroadcastAction(getApplicationContext(), "ro.bravatra.radio.impuls.alarm.exit.lockscreen"); // Exit lock screen
            if (alarmID > NO_ID) {
                Alarm alarm = AlarmsUtils.getAlarm(alarmID);
                if (alarm != null) {
                    // ID 1 is the preview alarm; any other one-time alarm is disabled and
                    // unscheduled once it ends, and the alarm list is saved.
                    boolean isPreview = alarm.id == 1;
                    if(!isPreview && alarm.isOneTime) {
                        alarm.enabled = false;
                        alarm.isScheduled = false;
                        AlarmsUtils.saveAlarms();
                    }
                }
            }

        } catch (Throwable t) {
            Logger.error("AlarmService", "dismissAlarm", t);
        }
    }

    /**
     * Runs after a playback error or exception, and each call counts as one failure. Calls 1 and 2
     * play again, with the last argument true, when "alarms_backup_sound" is on. Call 3, or any
     * call with that preference off, dismisses the alarm, cancels its snooze, and shows a
     * no-internet or service-unavailable dialog depending on PlaybackState.isOnline.
     */
    static void playBackup(AlarmService service, Alarm alarm)
    {
        try
        {
            int alarmID = alarm.id;
            service.retryCount++;
            // The counter is incremented before the check, so failures 1 and 2 give counts below 3
            // and may retry, and failure 3 ends the alarm.
            boolean canPlay = (service.retryCount < 3);
            if(canPlay && PreferenceUtils.getBoolean(service.getApplicationContext(), "alarms_backup_sound"))
            {
                service.audioPlayer.play(alarm, service.playerCallback, true);
            } else {
                service.dismissAlarm(alarm.id);
                AlarmsUtils.cancelSnooze(service.getApplicationContext(), alarm.id);

                if(!PlaybackState.isOnline)
                {
                    ActivityUtils.showDialog(service.getApplicationContext(), service.getString(R.string.dialog_no_internet_title), service.getString(R.string.dialog_no_internet_text), false, false);

                } else {
                    ActivityUtils.showDialog(service.getApplicationContext(), service.getString(R.string.service_unaivailable_error_title), service.getString(R.string.service_unaivailable_error), false, false);
                }
            }
        } catch (Throwable t) {
            Logger.error("AlarmService", "playBackup", t);
        }
    }

    /**
     * Builds the notifier every command uses and initialises AlarmsUtils when needed, so alarm
     * lookups work even when a broadcast starts this service before anything else in the app has
     * run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        alarmNotifier = new AlarmNotifier(this);
        if(!AlarmsUtils.isInitialized(getApplicationContext()))
            AlarmsUtils.initialize(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("AlarmService", "onDestroy called");
    }

    /**
     * Binding is not offered; callers reach the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Intents are handled one at a time on the main thread; a null intent or another action
        // skips the switch but still passes through startCommand and finishCommand.
        super.onStartCommand(intent, flags, startId);
        Context context = getApplicationContext();
        String action = "";
        alarmNotifier.startCommand();
        if(intent != null)
            action = intent.getAction();

        String commandName = "";
        String commandArgs = "";
        if(intent != null)
            commandName = intent.getStringExtra("service_command_name");
        if(intent != null)
            commandArgs = intent.getStringExtra("service_command_param");

        // commandName is checked for null before the switch, because switching on a null String
        // throws.
        if(action != null && !action.isEmpty() && commandName != null && action.equals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD"))
        {
            switch(commandName)
            {
                case "ro.bravatra.radio.impuls.service.set.alarm":
                {
                    try {
                        // Every cached alarm goes through AlarmsUtils.setAlarm once; an empty or
                        // null cache sets nothing.
                        ArrayList<Alarm> alarms = CacheManager.getInstance().getAlarms();
                        if(alarms != null && alarms.size() > 0)
                        {
                            final int alarmCount = alarms.size();
                            boolean isAlarmSet = false;
                            for (int i = 0; i < alarmCount; i++)
                            {
                                boolean isSet = AlarmsUtils.setAlarm(this, alarms.get(i));
                                if(!isAlarmSet){
                                    isAlarmSet = isSet;
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Logger.error("AlarmsUtils", "setAllAlarms", t);
                    }
                }
                break;
                case "ro.bravatra.radio.impuls.service.start.alarm": {
                    int alarmID = intent.getIntExtra("alarmID", -1);
                    boolean isSnooze = intent.getBooleanExtra("alarmSnooze", false);
                    // -1 means the "alarmID" extra was missing; a snoozed alarm rings even if it
                    // has been disabled since, while a regular alarm must still be enabled.
                    if (alarmID != -1) {
                        final Alarm alarm = AlarmsUtils.getAlarm(alarmID);
                        if (alarm != null && (isSnooze || alarm.enabled)) {
                            String header = "";
                            String descr = "";
                            alarm.toString();
                            // Remove previous alarm notifications.
                            dismissAlarm(-1);

                            // Zero-pads both parts, for example hour 7 and minute 5 give "07:05",
                            // which is then placed into the alarm_title string.
                            String time = String.format("%s:%s", String.format("%02d", alarm.hour), String.format("%02d", alarm.minute));
                            String alarmTitle = String.format(getString(R.string.alarm_title), time);
                            // With a label, the header gets the station name appended and the body
                            // shows the label; without one, the station name moves to the body.
                            if (alarm.getLabel() != null && !alarm.getLabel().isEmpty()) {
                                header = alarmTitle + " - " + alarm.stationName;
                                descr = alarm.getLabel();
                            } else {
                                descr = alarm.stationName;
                                header = alarmTitle;
                            }

                            alarmNotifier.showAlarmNotification(descr, header, alarm.id, isSnooze);
                            // Resetting the counter here gives each new alarm its full set of
                            // retries in playBackup.
                            retryCount = 0;

                            // A new player and callback are built for each start; the callback
                            // captures this alarm and its ID, so retries and the completion
                            // broadcast refer to it.
                            audioPlayer = new AlarmPlayer(this, new ServiceHost(this));
                            playerCallback = new AudioPlayer.PlayerCallback() {
                                @Override
                                public void onPlaybackError(String stationId, boolean isAlarm) {
                                    playBackup(AlarmService.this, alarm);
                                }

                                @Override
                                public void onException(Throwable ex) {
                                    ex.getMessage();
                                    playBackup(AlarmService.this, alarm);
                                }

                                @Override
                                public void onCompleted() {
                                    try {
                                        // When playback ends by itself, a dismiss for the same
                                        // alarm ID is broadcast with snooze set to false.
                                        AlarmsUtils.sendBroadcastToAlarm(getApplicationContext(), "ro.bravatra.radio.impuls.service.dismiss.alarm", alarmID, false);
                                    } catch (Throwable t) {
                                        Logger.error("AlarmsUtils", "sendBroadcastToAlarm", t);
                                    }
                                }

                                @Override
                                public void onBufferingUpdate(int buffering) {
                                }

                            };
                            // false marks the first attempt; playBackup passes true for its
                            // retries.
                            audioPlayer.play(alarm, playerCallback, false);
                        }
                    }
                }
                break;
                case "ro.bravatra.radio.impuls.service.continue.alarm":
                {
                    int alarmID = intent.getIntExtra("alarmID", -1);
                    // The alarm's station and stream are selected (the notification's continue
                    // comes here without the lock screen), then SERVICE_SWITCH_STATION is sent
                    // with "true", then the alarm ends the same way a dismiss does.
                    Alarm alarm = AlarmsUtils.getAlarm(alarmID);
                    if (alarm != null) {
                        CacheClearer.selectedStation().set(alarm.getStation());
                        CacheClearer.selectedStream().set(alarm.getStream());
                    }
                    // The switch command is sent with "true" as its parameter even when the alarm
                    // lookup failed, in which case the previously selected station and stream stay
                    // selected.
                    AlarmsUtils.sendServiceCommand(getApplicationContext(), "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION", "true");
                    // The alarm itself ends last, with the same cleanup a dismiss performs.
                    dismissAlarm(alarmID);
                }
                break;
                case "ro.bravatra.radio.impuls.service.dismiss.alarm":
                {
                    int alarmID = intent.getIntExtra("alarmID", -1);
                    boolean isSnooze = intent.getBooleanExtra("alarmSnooze", false);
                    dismissAlarm(alarmID);

                    // Only a dismiss coming from a snoozed alarm also cancels its pending snooze.
                    if (isSnooze)
                        AlarmsUtils.cancelSnooze(context, alarmID);
                }
                break;
                case "ro.bravatra.radio.impuls.service.snooze.alarm":
                {
                    int alarmID = intent.getIntExtra("alarmID", -1);
                    dismissAlarm(alarmID);

                    if(alarmID == 1) // 1 is the preview alarm
                    {
                        ActivityUtils.showToast(context, getString(R.string.alarm_preview_error));
                    }
                    else if(alarmID != -1)
                    {
                        // The snooze time is now plus the configured minutes, for example 07:58
                        // plus 10 gives 08:08, and 23:55 plus 10 rolls over to 00:05 through
                        // Calendar.
                        int minutesToSnooze = AppSettings.getSnoozeMinutes(context);
                        final Calendar snoozeCal = Calendar.getInstance();
                        snoozeCal.add(Calendar.MINUTE, minutesToSnooze);
                        String time = String.format(getString(R.string.alarm_snooze_text), snoozeCal.get(Calendar.HOUR_OF_DAY), snoozeCal.get(Calendar.MINUTE));
                        String header = getString(R.string.alarm_snooze_title);

                        // Show the snooze notification
                        alarmNotifier.showSnoozeNotification(time, header, alarmID);

                        // Construct and send a snooze intent to the receiver
                        try {
                            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                            if (alarmManager != null) {
                                // The request code is alarmID + 10, for example 15 for alarm 5;
                                // FLAG_UPDATE_CURRENT with the same code and intent reuses the
                                // PendingIntent, so a second snooze of one alarm replaces the
                                // first instead of adding another.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alarmID + 10, AlarmsUtils.getAlarmIntent(context, alarmID, true), PendingIntent.FLAG_UPDATE_CURRENT);
                                // Uses the most exact call the platform offers:
                                // setExactAndAllowWhileIdle from Android 6 so it also fires in
                                // Doze, setExact from Android 4.4, and plain set before that.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, snoozeCal.getTimeInMillis(), pendingIntent);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, snoozeCal.getTimeInMillis(), pendingIntent);
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, snoozeCal.getTimeInMillis(), pendingIntent);
                                }
                            }
                        } catch (Throwable t) {
                            Logger.error("AlarmsUtils", "snoozeAlarm", t);
                        }

                        // Tell the user how long until the alarm goes off
                        if (minutesToSnooze == 1) {
                            String message = getString(R.string.alarm_snooze_toast_one);
                            ActivityUtils.showToast(context, message);
                        } else {
                            String message = String.format(getString(R.string.alarm_snooze_toast_more), minutesToSnooze);
                            ActivityUtils.showToast(context, message);
                        }
                    }
                }
                break;
            }
        }

        // Runs for every intent, including unrecognised ones, to pair the startCommand call at the
        // top.
        alarmNotifier.finishCommand();

        // After a restart under START_STICKY the service can receive a null intent, which the null
        // checks above turn into a no-op.
        return START_STICKY;
    }
}
