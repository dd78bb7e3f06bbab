package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.receivers.NotificationReceiver;

/**
 * A favourite song is on air (type 1); its actions turn these notifications off or remove the song. The push's uniqueid is the song's id: the
 * remove action takes it off this device's favourites.
 */
class SongNotificationRunnable extends PushNotificationRunnable {

    private final String uniqueId;

    SongNotificationRunnable(FirebaseMessagingService service, String uniqueId, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        super(service, 199801, title, text, imageUrl, bigImageUrl, timeout);
        this.uniqueId = uniqueId;
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        addAction(builder, "unsubscribe.song", R.string.gcm_action_unsubscribe);
        if (uniqueId != null && uniqueId.matches("\\d+")) {
            builder.addAction(0, context.getString(R.string.gcm_action_remove_favorite), NotificationReceiver.createPendingIntent(context,
                    PREFIX + "unsubscribe.song.remove", notificationId, context.getPackageName(), Integer.parseInt(uniqueId)));
        }
    }
}
