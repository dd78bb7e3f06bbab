/*
 * Posts a general (type 100) push with one category action, which turns general notifications off.
 */
package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A general push (type 100); its action turns general notifications off.
 */
class Type100NotificationRunnable extends PushNotificationRunnable {

    Type100NotificationRunnable(FirebaseMessagingService service, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        // Fixed id 199807: a newer general push replaces one still showing.
        super(service, 199807, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        // The receiver gets PREFIX + "unsubscribe.general".
        addAction(builder, "unsubscribe.general", R.string.gcm_action_unsubscribe);
    }
}
