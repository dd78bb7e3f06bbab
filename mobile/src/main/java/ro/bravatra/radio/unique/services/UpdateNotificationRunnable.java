package ro.bravatra.radio.unique.services;

import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import lib.radio.common.core.utils.NotificationSettings;
import ro.bravatra.radio.impuls.R;

/**
 * An app update push (type 0): title and text in the user's language (titleRo/textRo or
 * titleEn/textEn); a tap opens the app's store page; its action turns general notifications off.
 */
class UpdateNotificationRunnable extends PushNotificationRunnable {

    UpdateNotificationRunnable(FirebaseMessagingService service, Map<String, String> data, int timeout) {
        super(service, 199809, text(service, data, "title"), text(service, data, "text"), data.get("imageUrl"), data.get("bigImageUrl"), timeout);
    }

    private static String text(FirebaseMessagingService service, Map<String, String> data, String key) {
        return data.get(key + (NotificationSettings.getLanguage(service.getApplicationContext()).equalsIgnoreCase("ro") ? "Ro" : "En"));
    }

    @Override
    Intent getContentIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    void addActions(NotificationCompat.Builder builder) {
        addAction(builder, "unsubscribe.general", R.string.gcm_action_unsubscribe);
    }
}
