// Stand-in for the YouTube Android Player API's YouTubePlayer (the API is not served): the members the
// phone app calls. The player made by YouTubePlayerSupportFragment plays nothing; it reports its state.
package com.google.android.youtube.player;

/**
 * A YouTube player: loads a video by its id and reports what it does to its listeners.
 */
public interface YouTubePlayer {

    boolean isPlaying();

    void pause();

    void release();

    void setShowFullscreenButton(boolean show);

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setFullscreenControlFlags(int flags);

    void addFullscreenControlFlag(int flag);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    enum PlayerStyle {
        MINIMAL
    }

    enum ErrorReason {
        NOT_PLAYABLE
    }

    /** What hosts a player (the fragment). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
