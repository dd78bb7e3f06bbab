/*
 * Posts a news (type 30) push whose one action turns news notifications off.
 */
package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A news push (type 30); its action turns news notifications off.
 */
class Type30NotificationRunnable extends PushNotificationRunnable {

    Type30NotificationRunnable(FirebaseMessagingService service, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        // Fixed id 199808: a newer news push replaces one still showing.
        super(service, 199808, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        // The receiver gets PREFIX + "unsubscribe.news".
        addAction(builder, "unsubscribe.news", R.string.gcm_action_unsubscribe);
    }
}
