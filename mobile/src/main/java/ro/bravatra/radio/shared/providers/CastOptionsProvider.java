/*
 * Supplies the Google Cast settings. The receiver app id comes from the preference cast_app_id and
 * falls back to the default media receiver, and both the media notification and the expanded
 * controller open FullDetailsActivity.
 */
package ro.bravatra.radio.shared.providers;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.unique.activities.player.FullDetailsActivity;
import ro.bravatra.radio.unique.receivers.CastMediaIntentReceiver;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means there are no session providers beyond the Cast one.
        return null;
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        List actions = Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.STOP_CASTING");
        NotificationOptions.Builder notificationBuilder = new NotificationOptions.Builder();
        // The index array picks entries from the action list for the compact notification; 0 and 1
        // show both toggle playback and stop casting.
        notificationBuilder.setActions(actions, new int[]{0, 1});
        notificationBuilder.setTargetActivityClassName(FullDetailsActivity.class.getName());
        NotificationOptions notificationOptions = notificationBuilder.build();
        CastMediaOptions.Builder mediaBuilder = new CastMediaOptions.Builder();
        mediaBuilder.setNotificationOptions(notificationOptions);
        // Notification and media-button actions go to CastMediaIntentReceiver rather than the
        // framework's default receiver.
        mediaBuilder.setMediaIntentReceiverClassName(CastMediaIntentReceiver.class.getName());
        mediaBuilder.setExpandedControllerActivityClassName(FullDetailsActivity.class.getName());
        CastMediaOptions castMediaOptions = mediaBuilder.build();
        CastOptions.Builder castBuilder = new CastOptions.Builder();
        // The preference is read each time the options are built, and a missing value uses the
        // default receiver id.
        castBuilder.setReceiverApplicationId(PreferenceUtils.getString(context, "cast_app_id", CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID));
        castBuilder.setCastMediaOptions(castMediaOptions);
        return castBuilder.build();
    }
}
