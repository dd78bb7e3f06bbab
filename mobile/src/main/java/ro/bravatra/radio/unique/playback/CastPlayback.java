/*
 * Implements Playback over the Cast remote media client taken from the current session when the
 * object is built. playFrom sends the queue's current item to the receiver, and RemoteCallback
 * turns the receiver's status updates into session states and a completion call. Local fields keep
 * the last known position, media id and state, so getters still answer while no media session
 * exists on the receiver; start must be called to receive status updates, and stop removes that
 * callback.
 */
package ro.bravatra.radio.unique.playback;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import kit.radio.base.core.playback.Playback;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.utils.QueueManager;

/**
 * Plays the queue's current item on the connected Cast device through the session's remote media
 * client, and reports the device's player state.
 */
public class CastPlayback implements Playback {

    private final Context context;
    private final QueueManager queueManager;
    /**
     * One callback instance, so the same object that start registers is the one stop unregisters.
     */
    private final RemoteMediaClient.Callback remoteCallback = new RemoteCallback();
    /**
     * Read once in the constructor; if no cast session existed then, it stays null and every
     * command becomes a no-op.
     */
    private RemoteMediaClient remoteMediaClient;
    private Callback callback;
    /**
     * The last state reported to callback; it only changes through the methods below and status
     * updates.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    private String currentMediaId;
    /**
     * Fallback position, returned when the receiver has no media session, for example after stop.
     */
    private long currentPosition = 0;

    public CastPlayback(Context context, QueueManager queueManager) {
        this.context = context.getApplicationContext();
        this.queueManager = queueManager;
        try {
            // Uses the application context, so this object does not hold on to an activity.
            CastSession session = CastContext.getSharedInstance(this.context).getSessionManager().getCurrentCastSession();
            remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        } catch (Throwable e) {
            Logger.error("CastPlayback", "CastPlayback", e);
        }
    }

    @Override
    public void start() {
        try {
            if (remoteMediaClient != null) {
                remoteMediaClient.registerCallback(remoteCallback);
            }
        } catch (Throwable e) {
            Logger.error("CastPlayback", "start", e);
        }
    }

    @Override
    public void stop() {
        try {
            // Position is read before the remote stop, while the receiver can still report it.
            currentPosition = getCurrentStreamPosition();
            state = PlaybackStateCompat.STATE_STOPPED;
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(remoteCallback);
                // A stop is sent only when the receiver has a loaded media session; otherwise only
                // the local state changes.
                if (remoteMediaClient.hasMediaSession()) {
                    remoteMediaClient.stop();
                }
            }
        } catch (Throwable e) {
            Logger.error("CastPlayback", "stop", e);
        }
    }

    @Override
    public void release(boolean keepState) {
        // stop already sets STOPPED; keepState false then goes one step further back to NONE.
        stop();
        if (!keepState) {
            state = PlaybackStateCompat.STATE_NONE;
        }
    }

    @Override
    public void playFrom(long positionMs) {
        try {
            MediaMetadataCompat item = queueManager.getCurrentMetadata();
            // Without a current item or a remote client nothing is loaded and no state is
            // reported.
            if (item == null || remoteMediaClient == null) {
                return;
            }
            currentMediaId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
            // Title and artist are copied from the queue metadata into Cast metadata for the
            // receiver's display.
            metadata.putString(MediaMetadata.KEY_TITLE, String.valueOf(item.getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
            metadata.putString(MediaMetadata.KEY_ARTIST, String.valueOf(item.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)));
            String image = item.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The cover image is added only when an address is present and not empty.
            if (image != null && !image.isEmpty()) {
                metadata.addImage(new WebImage(Uri.parse(image)));
            }
            // Radio items are sent as live streams, any other item as buffered media that can be
            // sought.
            MediaInfo mediaInfo = new MediaInfo.Builder(item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                    .setStreamType(queueManager.isRadio() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("audio/*").setMetadata(metadata).build();
            // Negative positions are clamped to 0, so playFrom(-1) starts from the beginning with
            // autoplay on.
            remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder().setAutoplay(true)
                    .setPlayPosition(Math.max(0, positionMs)).build());
            // BUFFERING is reported at once; the receiver's later status updates move it on to
            // PLAYING or PAUSED.
            state = PlaybackStateCompat.STATE_BUFFERING;
            notifyState();
        } catch (Throwable e) {
            Logger.error("CastPlayback", "playFrom", e);
        }
    }

    @Override
    public void pause() {
        try {
            if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
                remoteMediaClient.pause();
                // The position is captured after the pause request so a later resume can use it.
                currentPosition = remoteMediaClient.getApproximateStreamPosition();
            }
            // State becomes PAUSED even without a remote session, keeping the session state in
            // line with the user action.
            state = PlaybackStateCompat.STATE_PAUSED;
            notifyState();
        } catch (Throwable e) {
            Logger.error("CastPlayback", "pause", e);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        try {
            // Stored first so the position is kept even when there is no media session to seek.
            currentPosition = positionMs;
            if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
                remoteMediaClient.seek(positionMs);
            }
        } catch (Throwable e) {
            Logger.error("CastPlayback", "seekTo", e);
        }
    }

    @Override
    public void setVolume(int percent) {
        try {
            if (remoteMediaClient != null) {
                // The percentage is clamped to 0–100 and scaled, so 55 becomes 0.55 and 150
                // becomes 1.0.
                remoteMediaClient.setStreamVolume(Math.max(0, Math.min(100, percent)) / 100d);
            }
        } catch (Throwable e) {
            Logger.error("CastPlayback", "setVolume", e);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        // Asks the receiver directly instead of using the stored state.
        return remoteMediaClient != null && remoteMediaClient.isPlaying();
    }

    @Override
    public boolean isActive() {
        return remoteMediaClient != null && remoteMediaClient.hasMediaSession();
    }

    @Override
    public long getCurrentStreamPosition() {
        try {
            if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
                // The receiver's estimate while media is loaded; otherwise the last stored
                // position.
                return remoteMediaClient.getApproximateStreamPosition();
            }
        } catch (Throwable e) {
            Logger.error("CastPlayback", "getCurrentStreamPosition", e);
        }
        return currentPosition;
    }

    @Override
    public void setCurrentStreamPosition(long positionMs) {
        currentPosition = positionMs;
    }

    @Override
    public long getDuration() {
        // max with 0 keeps a negative value from the receiver away from callers; no client gives
        // 0.
        return remoteMediaClient != null ? Math.max(0, remoteMediaClient.getStreamDuration()) : 0;
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        currentMediaId = mediaId;
    }

    @Override
    public int getAudioSessionId() {
        // Audio plays on the remote device, so there is no local audio session and 0 is returned.
        return 0;
    }

    @Override
    public Equalizer getEqualizer() {
        // No local audio session means no equalizer can be attached, so null is returned.
        return null;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sends the current state to the callback, if one is set.
     */
    private void notifyState() {
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    /**
     * Receives status updates from the remote media client after start registers it.
     */
    private class RemoteCallback extends RemoteMediaClient.Callback {
        @Override
        public void onStatusUpdated() {
            try {
                MediaStatus status = remoteMediaClient.getMediaStatus();
                // A missing status maps to UNKNOWN, not IDLE, so the next line only reads the idle
                // reason when status is non-null.
                int playerState = status != null ? status.getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
                // A finished item triggers onCompletion and leaves state alone, so the callback
                // decides what plays next.
                if (playerState == MediaStatus.PLAYER_STATE_IDLE && status.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    if (callback != null) {
                        callback.onCompletion();
                    }
                    return;
                }
                // PLAYING, BUFFERING or LOADING, and PAUSED map to session states; idle for other
                // reasons and unknown keep the current state.
                int newState = playerState == MediaStatus.PLAYER_STATE_PLAYING ? PlaybackStateCompat.STATE_PLAYING
                        : playerState == MediaStatus.PLAYER_STATE_BUFFERING || playerState == MediaStatus.PLAYER_STATE_LOADING ? PlaybackStateCompat.STATE_BUFFERING
                        : playerState == MediaStatus.PLAYER_STATE_PAUSED ? PlaybackStateCompat.STATE_PAUSED : state;
                // The callback is told only of real changes, so repeated identical updates do not
                // flood it.
                if (newState != state) {
                    state = newState;
                    notifyState();
                }
            } catch (Throwable e) {
                Logger.error("CastPlayback", "onStatusUpdated", e);
            }
        }
    }
}
