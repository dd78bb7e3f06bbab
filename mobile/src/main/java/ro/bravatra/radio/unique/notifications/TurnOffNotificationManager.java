/*
 * Runs a sleep timer shown as an ongoing notification with a Cancel action and an Add-time action,
 * and also acts as the broadcast receiver for those two actions. startNotification creates the
 * channel, posts the first notification, then starts a Timer. Every minute the Timer refreshes the
 * text with the remaining minutes, and once they reach zero it stops itself and calls
 * ApplicationData.endApplication. The minute count, running flag and timer are static, so the
 * receiver instance the system creates for a button press sees the state set by the instance that
 * started the timer. The notification id and every PendingIntent request code in this class are
 * the same number, 199806.
 */
package ro.bravatra.radio.unique.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ApplicationData;

public class TurnOffNotificationManager extends BroadcastReceiver {

    private Context context;
    /**
     * Minutes left. startNotification sets it, the extra action adds 5, and each timer tick lowers
     * it by one after refreshing the notification.
     */
    private static long remainingMinutes;
    /**
     * True between a successful startNotification and the next stopNotification. Both methods
     * check it so that repeated calls do nothing.
     */
    private static boolean running;
    private static Timer timer;

    /**
     * The system needs a no-argument constructor when it creates this receiver for a broadcast.
     * This one falls back to the application context.
     */
    public TurnOffNotificationManager() {
        this.context = App.getAppContext();
    }

    public TurnOffNotificationManager(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                // Cancel acts only while a timer runs. The delete intent sends the same action, so
                // dismissing the notification also stops the timer.
                if ("ro.bravatra.radio.impuls.service.turnoff.cancel".equals(action)) {
                    if (running) {
                        stopNotification();
                    }
                } else if ("ro.bravatra.radio.impuls.service.turnoff.extra".equals(action)) {
                    // Adds five minutes and reposts straight away, so 12 minutes left shows 17 at
                    // once. The next tick then counts down from 17.
                    remainingMinutes = remainingMinutes + 5;
                    createNotification(remainingMinutes);
                }
            }
        } catch (Throwable e) {
            Logger.error("TurnOffNotificationManager", "onReceive", e);
        }
    }

    /**
     * Builds and posts the timer notification showing the given minutes. It returns false if
     * anything throws, and startNotification relies on that to abort before it starts the timer.
     */
    private boolean createNotification(long minutes) {
        try {
            // Both actions use the same request code and differ only in their action string, which
            // is enough for the system to keep them as two separate PendingIntents.
            PendingIntent pIntentCancel = createActionIntent(context, "ro.bravatra.radio.impuls.service.turnoff.cancel");
            PendingIntent pIntentExtra = createActionIntent(context, "ro.bravatra.radio.impuls.service.turnoff.extra");

            //Android Wear extender holding the notification actions
            NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
            //create cancel action
            NotificationCompat.Action actionCancel = new NotificationCompat.Action(R.drawable.clock_outline,
                    context.getResources().getString(R.string.dialog_button_cancel), pIntentCancel);
            wearableExtender.addAction(actionCancel);

            //create extra time action
            NotificationCompat.Action actionExtra = new NotificationCompat.Action(R.drawable.clock_outline,
                    context.getResources().getString(R.string.turnoff_notification_add), pIntentExtra);
            wearableExtender.addAction(actionExtra);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "ro.bravatra.radio.impuls.notification.sleeptimer_channel");

            notificationBuilder.setSmallIcon(R.drawable.app_logo_color);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationBuilder.setColor(context.getResources().getColor(R.color.color_primary_dark));

            notificationBuilder.setContentTitle(context.getResources().getString(R.string.turnoff_notification_title));
            // The text is the localized prefix, a space, and the number, for example the prefix
            // followed by " 17".
            notificationBuilder.setContentText(context.getResources().getString(R.string.turnoff_notification_text) + " " + minutes);

            notificationBuilder.setAutoCancel(false);

            // The notification is ongoing and not auto-cancelled, so tapping it does not remove
            // it. setOnlyAlertOnce keeps the refresh every minute silent.
            notificationBuilder.setOngoing(true);
            notificationBuilder.setDefaults(0);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setShowWhen(true);
            notificationBuilder.setUsesChronometer(false);

            notificationBuilder.setOnlyAlertOnce(true);
            // Phone buttons without icons that fire the same intents as the wearable actions.
            notificationBuilder.addAction(0, context.getResources().getString(R.string.dialog_button_cancel), pIntentCancel);
            notificationBuilder.addAction(0, context.getResources().getString(R.string.turnoff_notification_add), pIntentExtra);

            Intent notificationIntent = new Intent(context.getApplicationContext(), AppUtils.getMainActivityClass(context));
            notificationIntent.setPackage(context.getPackageName());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A tap opens the main activity. SINGLE_TOP with CLEAR_TOP reuses an existing instance
            // instead of stacking a new one.
            PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(), 199806, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pIntent);

            notificationBuilder.setDeleteIntent(pIntentCancel);

            //apply the Android Wear actions to the builder
            wearableExtender.extend(notificationBuilder);

            notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

            // This must match the channel created in createNotificationChannel. On Android O and
            // later, the system does not show a notification posted to a channel that does not
            // exist.
            notificationBuilder.setChannelId("ro.bravatra.radio.impuls.notification.sleeptimer_channel");

            //show app logo icon for Android.Lollipop and above
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.app_logo_white);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the shown notification, so each tick updates
            // it in place instead of adding a new one.
            notificationManager.notify(199806, notificationBuilder.build());
            return true;
        } catch (Throwable e) {
            Logger.error("TurnOffNotificationManager", "createNotification", e);
        }
        return false;
    }

    /**
     * Removes any leftover timer notification first. Then, on Android O and later, it creates the
     * low-importance channel only if none exists yet; the system keeps the settings of an existing
     * channel.
     */
    private void createNotificationChannel() {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(199806);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel("ro.bravatra.radio.impuls.notification.sleeptimer_channel");
                if (channel == null) {
                    channel = new NotificationChannel("ro.bravatra.radio.impuls.notification.sleeptimer_channel", "Sleep Timer", NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Throwable e) {
            Logger.error("TurnOffNotificationManager", "createNotificationChannel", e);
        }
    }

    private PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context.getApplicationContext(), TurnOffNotificationManager.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context.getApplicationContext(), 199806, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns at once while a timer runs, so a second call cannot reset or restart the countdown.
     */
    public void startNotification(final int minutes) {
        try {
            if (running) { //skip if already running
                return;
            }
            createNotificationChannel();
            // If the first notification cannot be posted, no timer starts and running stays false.
            if (!createNotification(minutes)) {
                return;
            }
            remainingMinutes = minutes;
            // Any previous timer is cancelled and dropped before a new one is made, so two timers
            // never tick together.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            TimerTask updateTask = new TimerTask() {
                public void run() {
                    // The first tick runs immediately because the delay is 0. Starting from 3, the
                    // ticks show 3, 2 and 1. The fourth tick, three minutes in, finds 0, stops the
                    // timer and ends the app.
                    if (remainingMinutes <= 0) {
                        stopNotification();
                        ApplicationData.endApplication(null);
                    } else {
                        //refresh notification
                        createNotification(remainingMinutes);
                    }
                    remainingMinutes--;
                }
            };

            // Fixed-delay schedule of one minute. The task runs on the Timer's own background
            // thread, not the main thread.
            timer.schedule(updateTask, 0, 60 * 1000);
            running = true;
        } catch (Throwable e) {
            Logger.error("TurnOffNotificationManager", "startNotification", e);
        }
    }

    /**
     * Clears the flag first, then tears down the timer and the notification in separate try
     * blocks, so a failure in one step still lets the other run.
     */
    public void stopNotification() {
        try {
            if (!running) {//skip if not running
                return;
            }
            running = false;
        } catch (Throwable e) {
            Logger.error("TurnOffNotificationManager", "stopNotification", e);
            return;
        }
        try {
            if (timer != null) {
                // cancel stops future ticks, including a tick that would otherwise end the app,
                // and purge removes the cancelled task from the queue.
                timer.cancel();
                timer.purge();
            }
        } catch (Throwable e) {
        }
        try {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(199806);
        } catch (Throwable e) {
        }
    }
}
