/*
 * Builds and posts one push notification for a category that subclasses choose. run first checks
 * the time of day. When an image URL is given, a background thread downloads the images and then
 * calls show. show builds the notification with the subclass's content intent and actions, adds a
 * cancel action, and posts it under the subclass's fixed notificationId.
 */
package ro.bravatra.radio.unique.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.common.core.utils.NotificationSettings;
import okhttp3.Request;
import okhttp3.Response;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.radio.SplashActivity;
import ro.bravatra.radio.unique.receivers.NotificationReceiver;

/**
 * Shows one push notification, unless the time of day is outside the user's notification
 * interval: title, text, optional images (loaded off the main thread), a tap that opens the app
 * and the actions of its category, which NotificationReceiver carries out. A timeout above 0
 * closes it after that many seconds.
 */
abstract class PushNotificationRunnable implements Runnable {

    /**
     * Created on first use on Android 8 and later; all push categories share this channel.
     */
    static final String CHANNEL_ID = "ro.bravatra.radio.impuls.notification.push_channel";
    /**
     * Prefix for receiver action strings, e.g. "unsubscribe.news" becomes PREFIX +
     * "unsubscribe.news".
     */
    static final String PREFIX = "ro.bravatra.radio.impuls.notification.";

    final Context context;
    final int notificationId;
    final String title;
    final String text;
    final String imageUrl;
    final String bigImageUrl;
    final int timeout;

    PushNotificationRunnable(Context context, int notificationId, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        // The application context is kept, so this runnable can outlive the calling service or
        // thread.
        this.context = context.getApplicationContext();
        this.notificationId = notificationId;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.timeout = timeout;
    }

    /** The category's actions; a cancel action is added after them. */
    abstract void addActions(NotificationCompat.Builder builder);

    /** What a tap opens: the app. */
    Intent getContentIntent() {
        return new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void run() {
        try {
            // Checked with the time at run, before any download, so a push outside the interval
            // costs no network use.
            if (!NotificationSettings.isInInterval(context, Calendar.getInstance())) {
                return;
            }
            // Without images, the notification is shown on the calling thread. Otherwise one new
            // thread fetches both images in turn, because network calls are not allowed on the
            // main thread.
            if (isEmpty(imageUrl) && isEmpty(bigImageUrl)) {
                show(null, null);
            } else {
                new Thread(() -> show(loadImage(imageUrl), loadImage(bigImageUrl))).start();
            }
        } catch (Throwable e) {
            Logger.error("PushNotificationRunnable", "run", e);
        }
    }

    void addAction(NotificationCompat.Builder builder, String action, int textId) {
        // The notificationId goes to the receiver, so it can tell which notification the action
        // came from.
        builder.addAction(0, context.getString(textId), NotificationReceiver.createPendingIntent(context, PREFIX + action, notificationId, context.getPackageName()));
    }

    private void show(Bitmap image, Bitmap bigImage) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.gcm_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_logo_white)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, notificationId, getContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (image != null) {
                builder.setLargeIcon(image);
            }
            // A loaded big image wins, with the text as summary; otherwise the text expands as big
            // text.
            if (bigImage != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigImage).setSummaryText(text));
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            }
            if (timeout > 0) {
                // Seconds to milliseconds, e.g. 30 becomes 30000.
                builder.setTimeoutAfter(timeout * 1000L);
            }
            addActions(builder);
            // Cancel always comes last and passes notificationId as its extra value, so the
            // receiver knows which notification to remove.
            builder.addAction(0, context.getString(R.string.gcm_action_cancel), NotificationReceiver.createPendingIntent(context,
                    PREFIX + "NOTIFICATION_CANCEL", notificationId, context.getPackageName(), notificationId));
            // With a fixed id per category, a new push replaces the category's earlier
            // notification.
            manager.notify(notificationId, builder.build());
        } catch (Throwable e) {
            Logger.error("PushNotificationRunnable", "show", e);
        }
    }

    private Bitmap loadImage(String url) {
        if (isEmpty(url)) {
            return null;
        }
        // try-with-resources closes the response even when decoding throws.
        try (Response response = PlaybackState.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute()) {
            // A failed response, a missing body or data that can't be decoded gives null, and show
            // then leaves that image out.
            return response.isSuccessful() && response.body() != null ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (Throwable e) {
            Logger.error("PushNotificationRunnable", "loadImage", e);
        }
        return null;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
