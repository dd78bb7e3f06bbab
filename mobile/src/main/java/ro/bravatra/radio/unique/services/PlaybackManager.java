/*
 * Connects the media session to the player and the queue. The session calls MediaSessionCallback,
 * which turns each command into a player action or a queue move followed by
 * serviceCallback.resumePlayback. The player reports back through the Playback.Callback methods,
 * and the service gets each resulting state through publish. Every entry point catches and logs
 * any Throwable, so one failing command never reaches the session or the player thread.
 */
package ro.bravatra.radio.unique.services;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import kit.radio.base.core.playback.Playback;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.utils.QueueManager;

/**
 * Turns the media session's commands into player and queue actions and publishes the player's
 * state (with its error or message) to the service.
 */
public class PlaybackManager implements Playback.Callback {

    private final PlaybackServiceCallback serviceCallback;
    private final MusicProvider musicProvider;
    private final QueueManager queueManager;
    /**
     * One instance for the life of this manager, handed to the media session by
     * getMediaSessionCallback.
     */
    private final MediaSessionCallback mediaSessionCallback = new MediaSessionCallback();
    /**
     * Not final: setPlayback swaps it, and every command and every published state reads the
     * current one when it runs.
     */
    private Playback playback;

    /**
     * Hooks into the service. radio says whether the live stream is meant; the other arguments are
     * passed through as they come.
     */
    public interface PlaybackServiceCallback {
        void resumePlayback(boolean radio, boolean forceResume);

        void onPlaybackStateChanged(PlaybackStateCompat state);

        void setSessionActive(boolean active);

        void stopCountingUsing(boolean endPlayer);
    }

    public PlaybackManager(PlaybackServiceCallback serviceCallback, Context context, MusicProvider musicProvider, QueueManager queueManager, Playback playback) {
        this.serviceCallback = serviceCallback;
        this.musicProvider = musicProvider;
        this.queueManager = queueManager;
        this.playback = playback;
        // Registers this manager, so completion, state changes and errors from the player arrive
        // at onCompletion, onPlaybackStatusChanged and onError.
        this.playback.setCallback(this);
    }

    public Playback getPlayback() {
        return playback;
    }

    public void setPlayback(Playback playback) {
        this.playback = playback;
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    public void handlePlayRequest() {
        try {
            // An empty queue also counts as radio. A stopped list passes false, and radio or an
            // empty queue passes true; forceResume is always false here.
            serviceCallback.resumePlayback(queueManager.isRadio() || queueManager.getQueueSize() == 0, false);
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "handlePlayRequest", e);
        }
    }

    public void handlePauseRequest() {
        try {
            // Buffering counts too, so a pause during a stream's start-up is not lost.
            if (playback.isPlaying() || playback.getState() == PlaybackStateCompat.STATE_BUFFERING) {
                playback.pause();
            }
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "handlePauseRequest", e);
        }
    }

    /**
     * Stops the player; a non-null error is published with the stopped state.
     */
    public void handleStopRequest(String error, int code) {
        try {
            // Order matters: the player stops first, so the published state carries the stopped
            // position, and the session is marked inactive only after the state is sent.
            playback.stop();
            if (error != null) {
                publish(PlaybackStateCompat.STATE_ERROR, error, code);
            } else {
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            }
            serviceCallback.setSessionActive(false);
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "handleStopRequest", e);
        }
    }

    /**
     * Publishes state (-100: the player's current state).
     */
    public void updatePlaybackState(int state) {
        // -100 is a marker for "ask the player", so callers don't need a reference to it.
        publish(state == -100 ? playback.getState() : state, null, 0);
    }

    /**
     * A message for the car or the watch, shown as an error state (code: 1 setup, 2 unsupported,
     * 10 loading failed).
     */
    public void showMessage(String message, int code) {
        publish(PlaybackStateCompat.STATE_ERROR, message, code);
    }

    public void showError(String error) {
        publish(PlaybackStateCompat.STATE_ERROR, error, PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR);
    }

    private void publish(int state, String error, int code) {
        try {
            long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                    | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_STOP;
            // Exactly one of pause or play is offered, depending on whether the player is playing
            // right now.
            actions |= playback.isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY;
            // Skip, queue-item and seek actions appear only while the queue is active, so
            // controllers hide them for radio.
            if (queueManager.isActive()) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_SEEK_TO;
            }
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder().setActions(actions)
                    .setState(state, playback.getCurrentStreamPosition(), 1.0f, SystemClock.elapsedRealtime());
            if (error != null) {
                builder.setErrorMessage(code, error);
            }
            // Lets controllers highlight the playing queue entry; with no current item, no active
            // id is set.
            MediaSessionCompat.QueueItem item = queueManager.getCurrentMusic();
            if (item != null) {
                builder.setActiveQueueItemId(item.getQueueId());
            }
            serviceCallback.onPlaybackStateChanged(builder.build());
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "publish", e);
        }
    }

    /**
     * Sets the app's volume (0-100).
     */
    public void setVolume(int percent) {
        try {
            playback.setVolume(percent);
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "setVolume", e);
        }
    }

    /**
     * Frees the player, so the next play builds it with the current buffer and audio focus
     * settings; a playing item plays on.
     */
    public void resetPlayer() {
        try {
            boolean playing = playback.isPlaying();
            // Radio has no position to return to, so -1 is passed. For a list playing at 42000 ms,
            // playFrom(42000) resumes it there.
            long position = queueManager.isRadio() ? -1L : playback.getCurrentStreamPosition();
            // Playing state and position are read before release, because the released player can
            // no longer report them.
            playback.release(playing);
            if (playing) {
                playback.playFrom(position);
            }
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "resetPlayer", e);
        }
    }

    /**
     * A list plays its next item; anything else stops.
     */
    @Override
    public void onCompletion() {
        try {
            // Radio never advances. For a list, skipQueuePosition(1) fails on the last item, so
            // the list stops like radio does.
            if (!queueManager.isRadio() && queueManager.skipQueuePosition(1)) {
                serviceCallback.resumePlayback(false, true);
            } else {
                handleStopRequest(null, 0);
            }
        } catch (Throwable e) {
            Logger.error("PlaybackManager", "onCompletion", e);
        }
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(state);
    }

    @Override
    public void onError(String error) {
        // Same path as showError, with the unknown-error code.
        publish(PlaybackStateCompat.STATE_ERROR, error, PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR);
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            handlePlayRequest();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            try {
                // The queue is rebuilt first, so isRadio below reflects the new selection.
                queueManager.setQueueFromMediaId(mediaId, false);
                serviceCallback.resumePlayback(queueManager.isRadio(), false);
            } catch (Throwable e) {
                Logger.error("PlaybackManager", "onPlayFromMediaId", e);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            try {
                java.util.ArrayList<android.support.v4.media.MediaBrowserCompat.MediaItem> found = new java.util.ArrayList<>();
                // The provider fills found; only the first result is played. When nothing is
                // found, a null id goes on to onPlayFromMediaId.
                musicProvider.search(query, extras, found, null);
                onPlayFromMediaId(found.isEmpty() ? null : found.get(0).getMediaId(), extras);
            } catch (Throwable e) {
                Logger.error("PlaybackManager", "onPlayFromSearch", e);
            }
        }

        @Override
        public void onPause() {
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            handleStopRequest(null, 0);
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            try {
                // Playback resumes only when the id exists in the queue; an unknown id changes
                // nothing.
                if (queueManager.setCurrentQueueItem(queueId)) {
                    serviceCallback.resumePlayback(false, true);
                }
            } catch (Throwable e) {
                Logger.error("PlaybackManager", "onSkipToQueueItem", e);
            }
        }

        @Override
        public void onSeekTo(long position) {
            try {
                playback.seekTo(position);
            } catch (Throwable e) {
                Logger.error("PlaybackManager", "onSeekTo", e);
            }
        }

        /**
         * amount is +1 or -1. When the queue can't move that far, the player is left as it is.
         */
        private void skip(int amount) {
            try {
                if (queueManager.skipQueuePosition(amount)) {
                    serviceCallback.resumePlayback(false, true);
                }
            } catch (Throwable e) {
                Logger.error("PlaybackManager", "skip", e);
            }
        }
    }
}
