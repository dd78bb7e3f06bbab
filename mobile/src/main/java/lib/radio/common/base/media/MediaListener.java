/*
 * Carries metadata together with the live, on-air and advertising flags, changes of playback
 * state, and the controller once the media service registers.
 */
package lib.radio.common.base.media;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The media session events a player host hands to its registered fragments.
 */
public interface MediaListener {

    void onMetadataChanged(MediaMetadataCompat metadata, boolean isLive, boolean isOnAir, boolean isAdvertising);

    void onPlaybackStateChanged(PlaybackStateCompat state);

    /**
     * isFirstServiceRegistered tells the first registration from later ones; the three flags mean
     * the same as in onMetadataChanged.
     */
    void onMediaServiceRegistered(MediaControllerCompat mediaController, boolean isFirstServiceRegistered, boolean isLive, boolean isOnAir, boolean isAdvertising);
}
