/*
 * Posts a podcasts (type 20) push whose one action turns podcast notifications off.
 */
package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A podcasts push (type 20); its action turns podcast notifications off.
 */
class Type20NotificationRunnable extends PushNotificationRunnable {

    Type20NotificationRunnable(FirebaseMessagingService service, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        // Fixed id 199802: a newer podcasts push replaces one still showing.
        super(service, 199802, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        // The receiver gets PREFIX + "unsubscribe.podcasts".
        addAction(builder, "unsubscribe.podcasts", R.string.gcm_action_unsubscribe);
    }
}
