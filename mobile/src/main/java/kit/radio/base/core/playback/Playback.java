package kit.radio.base.core.playback;

import android.media.audiofx.Equalizer;

/**
 * A player the playback service drives: the local ExoPlayer or a Cast device. States are
 * PlaybackStateCompat.STATE_* values; positions and durations are in milliseconds.
 */
public interface Playback {

    void start();

    void stop();

    /**
     * Frees the player; keepState keeps the reported state (a reset that plays again next).
     */
    void release(boolean keepState);

    /**
     * Plays the queue's current item from positionMs (-1: from the start, or live).
     */
    void playFrom(long positionMs);

    void pause();

    void seekTo(long positionMs);

    void setVolume(int percent);

    int getState();

    boolean isPlaying();

    boolean isActive();

    long getCurrentStreamPosition();

    void setCurrentStreamPosition(long positionMs);

    long getDuration();

    String getCurrentMediaId();

    void setCurrentMediaId(String mediaId);

    /**
     * The audio session id of the local player (0 when there is none).
     */
    int getAudioSessionId();

    Equalizer getEqualizer();

    void setCallback(Callback callback);

    interface Callback {
        void onCompletion();

        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }
}
