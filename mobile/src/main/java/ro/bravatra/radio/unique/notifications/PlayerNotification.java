/*
 * Mirrors the playback service's media session in a foreground notification. show creates a media
 * controller on the session token and registers this as its callback; after that every state or
 * metadata change calls refresh, which rebuilds the notification and reposts it under the shared
 * id while showing is true. release unregisters the callback and removes the notification.
 */
package ro.bravatra.radio.unique.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.services.MusicService;

/**
 * The player notification: the current item (title, subtitle, image) with play or pause and stop
 * buttons, which reach the service as media buttons; a tap opens the session activity. It follows
 * the session until released.
 */
public class PlayerNotification extends MediaControllerCompat.Callback {

    private final MusicService service;
    /**
     * Created once in show and only after the service has a session token; null before then and
     * after release.
     */
    private MediaControllerCompat controller;
    /**
     * A fallback large icon, used only when the session metadata carries no album art bitmap.
     */
    private Bitmap image;
    /**
     * Set by show and cleared by release; refresh posts nothing while it is false.
     */
    private boolean showing = false;

    public PlayerNotification(MusicService service) {
        this.service = service;
    }

    /**
     * An image set before show is stored and used on the first build, because refresh does nothing
     * yet.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        refresh();
    }

    public void show() {
        try {
            // Only one controller is kept, so repeated show calls do not register this callback
            // twice; without a token the notification is built from defaults.
            if (controller == null && service.getSessionToken() != null) {
                controller = new MediaControllerCompat(service, service.getSessionToken());
                controller.registerCallback(this);
            }
            NotificationHelper.createChannel(service);
            // Same id as NotificationHelper's notice, which this notification replaces.
            service.startForeground(NotificationHelper.NOTIFICATION_ID, build());
            showing = true;
        } catch (Throwable e) {
            Logger.error("PlayerNotification", "show", e);
        }
    }

    public void refresh() {
        try {
            // Guards against reposting after release, which would bring back a notification the
            // service removed.
            if (showing) {
                ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NotificationHelper.NOTIFICATION_ID, build());
            }
        } catch (Throwable e) {
            Logger.error("PlayerNotification", "refresh", e);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Unregisters before stopForeground so no late callback can repost the notification.
     */
    public void release() {
        try {
            if (controller != null) {
                controller.unregisterCallback(this);
                controller = null;
            }
            showing = false;
            // true removes the notification as well as leaving the foreground state.
            service.stopForeground(true);
        } catch (Throwable e) {
            Logger.error("PlayerNotification", "release", e);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Each session change rebuilds the notification from the controller's current state and
        // metadata.
        refresh();
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        refresh();
    }

    private Notification build() {
        // With no controller both values are null, giving the app name as title and a play button.
        MediaMetadataCompat metadata = controller != null ? controller.getMetadata() : null;
        PlaybackStateCompat state = controller != null ? controller.getPlaybackState() : null;
        // Buffering counts as playing, so while a stream loads the button offers pause rather than
        // play.
        boolean playing = state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
        MediaDescriptionCompat description = metadata != null ? metadata.getDescription() : null;
        // Album art from the metadata wins; otherwise the image given to setImage is used, which
        // may be null.
        Bitmap largeIcon = metadata != null && metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null
                ? metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) : image;
        // Swiping the notification away sends a stop key through the delete intent; the two
        // actions are play or pause, then stop.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.app_logo_white)
                .setContentTitle(description != null ? description.getTitle() : service.getString(R.string.app_name))
                .setContentText(description != null ? description.getSubtitle() : null)
                .setLargeIcon(largeIcon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(controller != null ? controller.getSessionActivity() : null)
                .setDeleteIntent(button(KeyEvent.KEYCODE_MEDIA_STOP))
                .addAction(playing ? R.drawable.pause : R.drawable.play, service.getString(playing ? R.string.player_pause : R.string.player_play),
                        button(playing ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY))
                .addAction(R.drawable.stop, service.getString(R.string.player_stop), button(KeyEvent.KEYCODE_MEDIA_STOP));
        // Indices 0 and 1 are the two actions added above, so both remain visible in the collapsed
        // view.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1);
        // Linking the session lets the system media controls follow it; with no token the style
        // shows the actions alone.
        if (service.getSessionToken() != null) {
            style.setMediaSession(service.getSessionToken());
        }
        return builder.setStyle(style).build();
    }

    // A media button for the service, which hands it to the session.
    private PendingIntent button(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(service, MusicService.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code doubles as the request code, so each button keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes its extras, and newer Android versions require a
        // mutability flag to be set.
        return PendingIntent.getService(service, keyCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
