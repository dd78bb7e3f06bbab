package shared.radio.core.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.unique.alarms.AlarmReceiver;
import ro.bravatra.radio.unique.alarms.AlarmService;
import shared.radio.app.core.model.alarm.Alarm;

/**
 * The alarms: kept on the device (a preference), listed in CacheManager.getAlarmsSource(), set
 * with AlarmManager for their next time, and the intents between the receiver, the alarm service
 * and the lock screen (extras "alarmID" and "alarmSnooze").
 */
public final class AlarmsUtils {

    private static final String PREF_ALARMS = "alarms_saved_list";
    /** The id of the preview alarm, which is never saved. */
    public static final int PREVIEW_ID = 1;

    private static Context appContext;

    private AlarmsUtils() {
    }

    public static boolean isInitialized(Context context) {
        return appContext != null;
    }

    /** Loads the saved alarms into the alarms list. */
    @SuppressWarnings("unchecked")
    public static void initialize(Context context) {
        try {
            appContext = context.getApplicationContext();
            ArrayList<Alarm> alarms = new ArrayList<>();
            String saved = PreferenceUtils.getString(appContext, PREF_ALARMS, "");
            if (saved != null && !saved.isEmpty()) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
                alarms = (ArrayList<Alarm>) in.readObject();
                in.close();
            }
            CacheManager.getAlarmsSource().setItems(alarms);
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "initialize", e);
        }
    }

    private static Context context(Context context) {
        if (!isInitialized(context)) {
            initialize(context);
        }
        return appContext;
    }

    /** The alarm with this id (1 = the preview), or null for an unknown id or one at or below 0. */
    public static Alarm getAlarm(int id) {
        try {
            if (id <= 0) {
                return null;
            }
            Alarm preview = CacheClearer.previewAlarm().get();
            if (id == PREVIEW_ID) {
                return preview;
            }
            for (Alarm alarm : CacheManager.getInstance().getAlarms()) {
                if (alarm.id == id) {
                    return alarm;
                }
            }
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "getAlarm", e);
        }
        return null;
    }

    /** A copy of the alarm with this id, for the form: the saved one changes only when the copy is saved. */
    public static Alarm findAlarm(int id) {
        Alarm alarm = getAlarm(id);
        return alarm != null ? (Alarm) alarm.clone() : null;
    }

    /** The position of the alarm with this id in the list, or -1. */
    private static int indexOf(ArrayList<Alarm> alarms, int id) {
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the alarms list to the device. */
    public static void saveAlarms() {
        try {
            if (appContext == null) {
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<>(CacheManager.getInstance().getAlarms()));
            out.close();
            PreferenceUtils.putString(appContext, PREF_ALARMS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            CacheManager.getAlarmsSource().refresh();
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "saveAlarms", e);
        }
    }

    /**
     * Adds a new alarm (ids from 2) or puts the edited copy in the saved one's place, sets it for
     * its next time and saves.
     */
    public static void saveAlarm(Context context, Alarm alarm) {
        try {
            context = context(context);
            ArrayList<Alarm> alarms = CacheManager.getInstance().getAlarms();
            int saved = indexOf(alarms, alarm.id);
            if (saved >= 0) {
                alarms.set(saved, alarm);
            } else {
                int maxId = PREVIEW_ID;
                for (Alarm item : alarms) {
                    maxId = Math.max(maxId, item.id);
                }
                alarm.id = maxId + 1;
                alarms.add(alarm);
            }
            CacheManager.getAlarmsSource().setItems(alarms);
            setAlarm(context, alarm);
            saveAlarms();
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "saveAlarm", e);
        }
    }

    public static void deleteAlarm(Context context, Alarm alarm) {
        try {
            context = context(context);
            cancelAlarm(context, alarm.id);
            cancelSnooze(context, alarm.id);
            ArrayList<Alarm> alarms = CacheManager.getInstance().getAlarms();
            int saved = indexOf(alarms, alarm.id);
            if (saved >= 0) {
                alarms.remove(saved);
            }
            CacheManager.getAlarmsSource().setItems(alarms);
            saveAlarms();
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "deleteAlarm", e);
        }
    }

    /** Rings the alarm now as the preview (id 1), without saving it. */
    public static void previewAlarm(Context context, Alarm alarm) {
        try {
            alarm.id = PREVIEW_ID;
            CacheClearer.getInstance().put(alarm);
            sendBroadcastToService(context, "ro.bravatra.radio.impuls.service.start.alarm", PREVIEW_ID, false);
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "previewAlarm", e);
        }
    }

    /** The next time the alarm rings after now, or null when it has no day to ring on. */
    public static Calendar getNextTime(Alarm alarm, Calendar now) {
        boolean[] days = alarm.getDays();
        boolean anyDay = false;
        for (boolean day : days) {
            anyDay |= day;
        }
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarm.hour);
        next.set(Calendar.MINUTE, alarm.minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            // DAY_OF_WEEK: Sunday 1 … Saturday 7; days[0] is Monday.
            int dayIndex = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (next.after(now) && (!anyDay || days[dayIndex])) {
                return next;
            }
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    /**
     * Sets an enabled alarm with AlarmManager for its next time (a one-time alarm: the next
     * hour:minute); a disabled one is cancelled. Returns whether it was set.
     */
    public static boolean setAlarm(Context context, Alarm alarm) {
        try {
            context = context(context);
            alarm.isOneTime = !(alarm.day1 || alarm.day2 || alarm.day3 || alarm.day4 || alarm.day5 || alarm.day6 || alarm.day7);
            Calendar next = alarm.enabled ? getNextTime(alarm, Calendar.getInstance()) : null;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (next == null || alarmManager == null) {
                cancelAlarm(context, alarm.id);
                alarm.isScheduled = false;
                return false;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.id, getAlarmIntent(context, alarm.id, false), PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
            }
            alarm.date = next.getTimeInMillis();
            alarm.isScheduled = true;
            return true;
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "setAlarm", e);
        }
        return false;
    }

    private static void cancelAlarm(Context context, int alarmID) {
        cancel(context, alarmID, getAlarmIntent(context, alarmID, false));
    }

    /** Cancels the snooze of the alarm (request code alarmID + 10, as the service sets it). */
    public static void cancelSnooze(Context context, int alarmID) {
        cancel(context, alarmID + 10, getAlarmIntent(context, alarmID, true));
    }

    private static void cancel(Context context, int requestCode, Intent intent) {
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "cancel", e);
        }
    }

    /**
     * The intent AlarmManager hands to AlarmReceiver when the alarm fires. Its data tells an
     * alarm from a snooze, so their PendingIntents never replace each other.
     */
    public static Intent getAlarmIntent(Context context, int alarmID, boolean snooze) {
        Intent intent = new Intent("android.intent.action.NOTIFY");
        intent.setComponent(new ComponentName(context, AlarmReceiver.class));
        intent.setData(Uri.parse("alarm://" + alarmID + (snooze ? "/snooze" : "")));
        intent.putExtra("alarmID", alarmID);
        intent.putExtra("alarmSnooze", snooze);
        return intent;
    }

    /** A command for the alarm service. */
    public static void sendBroadcastToService(Context context, String command, int alarmID, boolean snooze) {
        try {
            Intent intent = new Intent(BroadcastUtils.SERVICE_ACTION_CMD);
            intent.setComponent(new ComponentName(context, AlarmService.class));
            intent.putExtra(BroadcastUtils.EXTRA_COMMAND_NAME, command);
            intent.putExtra("alarmID", alarmID);
            intent.putExtra("alarmSnooze", snooze);
            ContextCompat.startForegroundService(context, intent);
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "sendBroadcastToService", e);
        }
    }

    /** An action for the alarm receiver. */
    public static void sendBroadcastToAlarm(Context context, String action, int alarmID, boolean snooze) {
        try {
            Intent intent = new Intent(action);
            intent.setComponent(new ComponentName(context, AlarmReceiver.class));
            intent.putExtra("alarmID", alarmID);
            intent.putExtra("alarmSnooze", snooze);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Logger.error("AlarmsUtils", "sendBroadcastToAlarm", e);
        }
    }

    public static void sendBroadcastAction(Context context, String action) {
        BroadcastUtils.sendBroadcast(context, action);
    }

    /** A command for the music service. */
    public static void sendServiceCommand(Context context, String command, String param) {
        BroadcastUtils.sendServiceCommand(context, command, param);
    }

    public static void sendServiceAction(Context context, String command, String param) {
        sendServiceCommand(context, command, param);
    }
}
