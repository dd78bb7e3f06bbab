// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API is not served),
// on androidx Fragment: it makes a player that plays nothing and reports its state, so the screens
// that host it run their whole course. What it is asked to play goes to the Android log (tag
// YouTubePlayer).
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Hosts a player. initialize reports, once the fragment is created, a player when a developer key
 * is given and DEVELOPER_KEY_INVALID otherwise. The player's loadVideo reports loading, loaded,
 * started and playing, then (with nothing to play) the end; an empty video id reports
 * NOT_PLAYABLE.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String TAG = "YouTubePlayer";

    private String developerKey;
    private YouTubePlayer.OnInitializedListener listener;
    private boolean created;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.listener = listener;
        if (created) {
            report();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        report();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    private void report() {
        YouTubePlayer.OnInitializedListener target = listener;
        if (target == null) {
            return;
        }
        listener = null;
        Log.i(TAG, "initialize key=" + developerKey);
        if (developerKey == null || developerKey.isEmpty()) {
            target.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        } else {
            target.onInitializationSuccess(this, new Player(), false);
        }
    }

    /** A player with no picture or sound. */
    private static final class Player implements YouTubePlayer {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private boolean playing;
        private boolean released;

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void pause() {
            if (playing) {
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public void release() {
            playing = false;
            released = true;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void loadVideo(String videoId) {
            Log.i(TAG, "loadVideo " + videoId);
            handler.post(() -> {
                if (released || stateListener == null) {
                    return;
                }
                stateListener.onLoading();
                if (videoId == null || videoId.isEmpty()) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
                playing = true;
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
                handler.post(() -> {
                    if (released) {
                        return;
                    }
                    playing = false;
                    stateListener.onVideoEnded();
                });
            });
        }
    }
}
