/*
 * Builds and posts the alarm service's notifications on one channel, created at construction.
 * startCommand and finishCommand bracket each command. The first takes a 60-second partial wake
 * lock and puts the service in the foreground with a placeholder notification. The second leaves
 * the foreground and releases the lock. The ringing flag is set by showAlarmNotification and
 * cleared only by cancelNotification. While it is set, neither bracket call replaces or removes
 * the ringing alarm's foreground notification. The snooze notification has its own id, so it stays
 * apart from the foreground one.
 */
package ro.bravatra.radio.unique.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.radio.common.lib.app.AppSettings;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.alarms.LockScreenActivity;
import shared.radio.core.common.utils.AlarmsUtils;

/**
 * The alarm service's notifications: the ringing alarm (foreground, with the lock screen as its
 * full-screen intent and snooze, dismiss and continue actions) and the snoozed alarm. Each command
 * runs in the foreground and under a wake lock.
 */
class AlarmNotifier {

    /**
     * The channel made under this id has high importance and its sound cleared, so posting here
     * plays no channel sound.
     */
    private static final String CHANNEL = "ro.bravatra.radio.impuls.notification.alarm_channel";
    /**
     * The placeholder and the ringing alarm share this id, so the alarm replaces the placeholder
     * in the foreground rather than adding a second notification.
     */
    static final int ALARM_NOTIFICATION_ID = 4100;
    static final int SNOOZE_NOTIFICATION_ID = 4101;

    private final Service service;
    private final NotificationManager notificationManager;
    /**
     * Held from startCommand to finishCommand, then set to null so the next command takes a new
     * lock.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean ringing;

    AlarmNotifier(Service service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Notification channels exist only from Android O; on older versions the builder
            // ignores the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL, service.getString(R.string.drawer_alarms), NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "createChannel", e);
        }
    }

    private NotificationCompat.Builder builder(String title, String text) {
        return new NotificationCompat.Builder(service, CHANNEL)
                .setSmallIcon(R.drawable.app_logo_white)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    /**
     * Each action is a broadcast to AlarmReceiver that carries the alarm id and the snooze flag.
     * The two dismiss actions share one action string, so request codes 2 and 4 keep their
     * PendingIntents apart. Without them, FLAG_UPDATE_CURRENT would overwrite one set of extras
     * with the other.
     */
    private PendingIntent action(String action, int alarmId, boolean snooze, int requestCode) {
        Intent intent = new Intent(action);
        intent.setClass(service, AlarmReceiver.class);
        intent.putExtra("alarmID", alarmId);
        intent.putExtra("alarmSnooze", snooze);
        return PendingIntent.getBroadcast(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable());
    }

    private static int flagImmutable() {
        // FLAG_IMMUTABLE exists only from API 23 (M); below that no flag is added.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /** Wakes the device for the command and keeps the service in the foreground while it runs. */
    void startCommand() {
        try {
            PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            // A lock still held from an unfinished command is reused, not stacked. The 60-second
            // timeout releases it even if finishCommand never runs.
            if (wakeLock == null && powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "radio:alarm");
                wakeLock.acquire(60 * 1000L);
            }
            // While ringing, the alarm notification already holds the foreground, and the
            // placeholder must not replace it.
            if (!ringing) {
                service.startForeground(ALARM_NOTIFICATION_ID, builder(service.getString(R.string.app_name), service.getString(R.string.drawer_alarms)).build());
            }
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "startCommand", e);
        }
    }

    /** Leaves the foreground unless an alarm rings, and lets the device sleep. */
    void finishCommand() {
        try {
            if (!ringing) {
                // stopForeground(true) also removes the foreground notification, which during
                // ringing is the alarm itself.
                service.stopForeground(true);
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "finishCommand", e);
        }
    }

    /** The ringing alarm: its notification and the lock screen. */
    void showAlarmNotification(String text, String title, int alarmId, boolean isSnooze) {
        try {
            Intent lockScreen = new Intent(service, LockScreenActivity.class);
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            lockScreen.putExtra("alarmID", alarmId);
            lockScreen.putExtra("alarmSnooze", isSnooze);
            // The alarm id doubles as the request code, so the lock-screen intents of different
            // alarms do not overwrite each other's extras under FLAG_UPDATE_CURRENT.
            PendingIntent fullScreen = PendingIntent.getActivity(service, alarmId, lockScreen, PendingIntent.FLAG_UPDATE_CURRENT | flagImmutable());

            // The snooze label is a format string that receives the configured snooze minutes,
            // e.g. 10.
            String snoozeLabel = String.format(service.getString(R.string.dialog_button_snooze), AppSettings.getSnoozeMinutes(service));
            Notification notification = builder(title, text)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setContentIntent(fullScreen)
                    .setFullScreenIntent(fullScreen, true)
                    .addAction(0, snoozeLabel, action("ro.bravatra.radio.impuls.service.snooze.alarm", alarmId, isSnooze, 1))
                    .addAction(0, service.getString(R.string.label_dismiss), action("ro.bravatra.radio.impuls.service.dismiss.alarm", alarmId, isSnooze, 2))
                    .addAction(0, service.getString(R.string.label_continue), action("ro.bravatra.radio.impuls.service.continue.alarm", alarmId, isSnooze, 3))
                    .build();
            // Set before the foreground call, so later startCommand and finishCommand calls leave
            // this notification in place.
            ringing = true;
            service.startForeground(ALARM_NOTIFICATION_ID, notification);
            service.startActivity(lockScreen);
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "showAlarmNotification", e);
        }
    }

    /** The snoozed alarm, with a dismiss action that cancels the snooze. */
    void showSnoozeNotification(String text, String title, int alarmId) {
        try {
            Notification notification = builder(title, text)
                    .setOngoing(true)
                    .addAction(0, service.getString(R.string.label_dismiss), action("ro.bravatra.radio.impuls.service.dismiss.alarm", alarmId, true, 4))
                    .build();
            // Posted by id rather than as the foreground notification, so finishCommand's
            // stopForeground does not remove it; only cancelNotification does.
            notificationManager.notify(SNOOZE_NOTIFICATION_ID, notification);
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "showSnoozeNotification", e);
        }
    }

    /** Removes the alarm and snooze notifications. */
    void cancelNotification() {
        try {
            ringing = false;
            service.stopForeground(true);
            notificationManager.cancel(ALARM_NOTIFICATION_ID);
            notificationManager.cancel(SNOOZE_NOTIFICATION_ID);
        } catch (Throwable e) {
            Logger.error("AlarmNotifier", "cancelNotification", e);
        }
    }
}
