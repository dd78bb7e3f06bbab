/*
 * Builds a minimal low-priority notification with the app name and uses it to put the given
 * service into the foreground. The notification id and channel id are public so PlayerNotification
 * can post under the same ones and replace this notice.
 */
package ro.bravatra.radio.unique.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;

/**
 * The plain notice that keeps the playback service in the foreground while nothing plays yet; the
 * player notification takes its place (same id).
 */
public class NotificationHelper {

    /**
     * Shared with PlayerNotification; startForeground or notify with the same id replaces the
     * notice already shown.
     */
    public static final int NOTIFICATION_ID = 199800;
    /**
     * Both notification classes post to this one channel, so it is created lazily by createChannel
     * before each use.
     */
    public static final String CHANNEL_ID = "player";

    private final Service service;

    public NotificationHelper(Service service) {
        this.service = service;
    }

    public void post() {
        try {
            // Must run before building on Android 8 and later, where a notification for a channel
            // that does not exist is not shown.
            createChannel(service);
            Notification notice = new NotificationCompat.Builder(service, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_logo_white)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setOnlyAlertOnce(true)
                    .build();
            // Any failure, such as the system refusing to start the foreground service, is logged
            // only.
            service.startForeground(NOTIFICATION_ID, notice);
        } catch (Throwable e) {
            Logger.error("NotificationHelper", "post", e);
        }
    }

    static void createChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The lookup skips recreating an existing channel, so the name and importance set at
            // first creation stay.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.player_channel), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
