/*
 * Shows a live news push through PushNotificationRunnable, passing it the constant 199804 and
 * adding a single unsubscribe action keyed "unsubscribe.live.news" with the shared unsubscribe
 * label.
 */
package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A live news push (type 5); its action turns live news off.
 */
class LiveNewsNotificationRunnable extends PushNotificationRunnable {

    LiveNewsNotificationRunnable(FirebaseMessagingService service, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        super(service, 199804, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        addAction(builder, "unsubscribe.live.news", R.string.gcm_action_unsubscribe);
    }
}
