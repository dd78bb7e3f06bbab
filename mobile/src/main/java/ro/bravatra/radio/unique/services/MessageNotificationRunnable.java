package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A push about the listeners' messages (type 10); its action turns message notifications off.
 */
class MessageNotificationRunnable extends PushNotificationRunnable {

    MessageNotificationRunnable(FirebaseMessagingService service, String text, String title, String imageUrl, String bigImageUrl, int timeout) {
        super(service, 199803, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        addAction(builder, "unsubscribe.messages", R.string.gcm_action_unsubscribe);
    }
}
