/*
 * Shows a contest push through PushNotificationRunnable, passing it the constant 199805 and adding
 * a single unsubscribe action keyed "unsubscribe.live.contests" with the shared unsubscribe label.
 */
package ro.bravatra.radio.unique.services;

import androidx.core.app.NotificationCompat;

import ro.bravatra.radio.impuls.R;

/**
 * A contest push (type 6); its action turns contests off.
 */
class ContestNotificationRunnable extends PushNotificationRunnable {

    ContestNotificationRunnable(FirebaseMessagingService service, String title, String text, String imageUrl, String bigImageUrl, int timeout) {
        super(service, 199805, title, text, imageUrl, bigImageUrl, timeout);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        addAction(builder, "unsubscribe.live.contests", R.string.gcm_action_unsubscribe);
    }
}
