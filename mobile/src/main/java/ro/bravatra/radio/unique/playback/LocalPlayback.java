/*
 * Implements Playback with an ExoPlayer instance built per item in playFrom and torn down by
 * releasePlayer, which stop, release and a player error all call. The player's listener callbacks
 * go through updateState to the session callback; onAudioFocusChange reacts to other apps using
 * the focus request made in playFrom. Position, media id and state are kept in fields so the
 * getters still answer while no player exists, and the equalizer is tied to the current player's
 * audio session and released with it.
 */
package ro.bravatra.radio.unique.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.radio.common.lib.app.AppSettings;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.base.core.playback.Playback;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.SetupChecker;
import ro.bravatra.radio.unique.utils.QueueManager;

/**
 * Plays the queue's current item on this device with ExoPlayer, with the buffer sizes of the
 * settings. It takes the audio focus unless the user chose to ignore it: when another app takes
 * the sound it pauses ("Stop for other sounds") or plays on at the chosen level, and comes back when
 * the sound is given back. It gives the sound back itself when it pauses, stops or is released.
 */
public class LocalPlayback implements Playback, Player.Listener, AudioManager.OnAudioFocusChangeListener {

    private final Context context;
    private final QueueManager queueManager;
    /**
     * Null before the first playFrom and after any release; every method checks it before use.
     */
    private SimpleExoPlayer exoPlayer;
    /**
     * Created lazily on the player's audio session; it must be dropped whenever the player is.
     */
    private Equalizer equalizer;
    private Callback callback;
    /**
     * The last state reported to the callback; only changes through the methods below.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    private String currentMediaId;
    /**
     * Position kept for when no player exists, filled in just before the player is released.
     */
    private long currentPosition = 0;
    /**
     * The user volume from 0 to 1; focus ducking lowers the player's volume without changing this
     * field.
     */
    private float volume = 1f;
    /**
     * Built once and reused, because abandoning the focus needs the same request that was used to
     * ask for it.
     */
    private AudioFocusRequestCompat focusRequest;
    // paused because another app took the sound: it plays again when the sound comes back
    private boolean pausedForFocus;

    public LocalPlayback(Context context, QueueManager queueManager) {
        this.context = context.getApplicationContext();
        this.queueManager = queueManager;
    }

    /**
     * Nothing to set up here; the player is created in playFrom.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        try {
            // Read before releasePlayer, because getCurrentStreamPosition reads the player while
            // it still exists.
            currentPosition = getCurrentStreamPosition();
            state = PlaybackStateCompat.STATE_STOPPED;
            releasePlayer();
            abandonFocus();
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "stop", e);
        }
    }

    @Override
    public void release(boolean keepState) {
        try {
            // The same order as stop: position first, then the player, then the focus; state stays
            // as it was when keepState is true.
            currentPosition = getCurrentStreamPosition();
            releasePlayer();
            abandonFocus();
            if (!keepState) {
                state = PlaybackStateCompat.STATE_NONE;
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "release", e);
        }
    }

    private void releasePlayer() {
        // The equalizer goes before the player because it is attached to that player's audio
        // session.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (exoPlayer != null) {
            // The listener is removed first so events from the player being released do not reach
            // this object.
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void playFrom(long positionMs) {
        try {
            MediaMetadataCompat item = queueManager.getCurrentMetadata();
            if (item == null) {
                return;
            }
            String mediaId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            // A radio item counts as changed every time, so each play builds a new player and
            // joins the live stream again instead of resuming an old buffer.
            boolean changed = !mediaId.equals(currentMediaId) || queueManager.isRadio();
            currentMediaId = mediaId;
            // The same non-radio item with a living player is resumed in place, keeping its buffer
            // and position.
            if (changed || exoPlayer == null) {
                releasePlayer();
                // With the defaults, min is 5000 ms; on Wi-Fi before is min(5000, 10000) = 5000
                // and max is max(5000, 15000) = 15000.
                int minBuffer = bufferMs("buffer_min_size", 5);
                // the buffer before playback of the connection in use: mobile data's or Wi-Fi's
                int before = Math.min(minBuffer, SetupChecker.isMobileConnection(context)
                        ? bufferMs("data_buffer_before", 5) : bufferMs("wifi_buffer_before", 10));
                // DefaultLoadControl requires max ≥ min and a playback buffer no larger than min,
                // which is what the max and min calls above ensure for any saved values.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(minBuffer, Math.max(minBuffer, bufferMs("buffer_max_size", 15)), before, before)
                        .build();
                exoPlayer = new SimpleExoPlayer.Builder(context).setLoadControl(loadControl).build();
                exoPlayer.addListener(this);
                // false keeps ExoPlayer from handling the audio focus itself; this class asks for
                // focus and reacts to it below.
                exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA).build(), false);
                exoPlayer.setVolume(volume);
                // a live stream that ends (the connection dropped) is joined again
                exoPlayer.setRepeatMode(queueManager.isRadio() ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
                String url = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                // A plain progressive source with the user agent, used for both live and on-demand
                // addresses.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "radio"));
                exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url))));
                exoPlayer.prepare();
                // a new player takes the equalizer the user left on
                if (PreferenceUtils.getBoolean(context, "equalizer_status")) {
                    getEqualizer();
                }
            }
            // A negative position skips the seek, so the player keeps its current place or starts
            // at its default.
            if (positionMs >= 0) {
                exoPlayer.seekTo(positionMs);
            }
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.setVolume(volume);
            // A user start supersedes any earlier focus pause, so a later focus gain must not act
            // on it.
            pausedForFocus = false;
            // When the setting ignores focus, no request is made and onAudioFocusChange never
            // fires for this player.
            if (!AppSettings.isAudioFocusIgnored(context)) {
                if (focusRequest == null) {
                    focusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(this)
                            .setAudioAttributes(new AudioAttributesCompat.Builder().setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributesCompat.USAGE_MEDIA).build()).build();
                }
                AudioManagerCompat.requestAudioFocus((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), focusRequest);
            }
            // BUFFERING is reported at once; player events move it to PLAYING or PAUSED through
            // updateState.
            state = PlaybackStateCompat.STATE_BUFFERING;
            notifyState();
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "playFrom", e);
        }
    }

    // Gives the sound back to the apps that paused or lowered theirs for this player.
    private void abandonFocus() {
        // Nothing to give back if focus was never asked for.
        if (focusRequest != null) {
            AudioManagerCompat.abandonAudioFocusRequest((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), focusRequest);
        }
    }

    // A buffer setting (seconds, stored as text by the settings screen) in milliseconds.
    private int bufferMs(String key, int seconds) {
        try {
            // A stored "8" becomes 8000; a missing key uses the default, and text that fails to
            // parse also falls back to seconds × 1000.
            return Integer.parseInt(PreferenceUtils.getString(context, key, String.valueOf(seconds))) * 1000;
        } catch (Throwable e) {
            return seconds * 1000;
        }
    }

    @Override
    public void pause() {
        try {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                // The position is saved after the pause so stop or release without a player can
                // still report it.
                currentPosition = exoPlayer.getCurrentPosition();
            }
            // After a user pause, a later focus gain must not resume playback, so the flag is
            // cleared and the focus given up.
            pausedForFocus = false;
            abandonFocus();
            state = PlaybackStateCompat.STATE_PAUSED;
            notifyState();
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "pause", e);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        try {
            // Stored first so the position is kept even when no player exists to seek.
            currentPosition = positionMs;
            if (exoPlayer != null) {
                exoPlayer.seekTo(positionMs);
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "seekTo", e);
        }
    }

    @Override
    public void setVolume(int percent) {
        try {
            // Clamped to 0–100 and scaled, so 40 becomes 0.4; the value is kept for the next
            // player as well.
            volume = Math.max(0, Math.min(100, percent)) / 100f;
            if (exoPlayer != null) {
                exoPlayer.setVolume(volume);
                // a live stream that ends (the connection dropped) is joined again
                exoPlayer.setRepeatMode(queueManager.isRadio() ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "setVolume", e);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isPlaying() {
        // playWhenReady is true while buffering too, so this reports the intent to play, not
        // audible output.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isActive() {
        // A player exists between a stop and a new play only in STOPPED or NONE terms, so both are
        // excluded.
        return exoPlayer != null && state != PlaybackStateCompat.STATE_STOPPED && state != PlaybackStateCompat.STATE_NONE;
    }

    @Override
    public long getCurrentStreamPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : currentPosition;
    }

    @Override
    public void setCurrentStreamPosition(long positionMs) {
        currentPosition = positionMs;
    }

    @Override
    public long getDuration() {
        long duration = exoPlayer != null ? exoPlayer.getDuration() : C.TIME_UNSET;
        // Live streams and a missing player report TIME_UNSET, which is returned as 0.
        return duration == C.TIME_UNSET ? 0 : duration;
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
        // 0 when no player exists, which is also what the Equalizer constructor would receive as
        // the session.
        return exoPlayer != null ? exoPlayer.getAudioSessionId() : 0;
    }

    @Override
    public Equalizer getEqualizer() {
        try {
            if (equalizer == null && exoPlayer != null) {
                // Priority 0 on the player's audio session; a new player has a new session and
                // gets a new equalizer.
                equalizer = new Equalizer(0, exoPlayer.getAudioSessionId());
                // the saved switch, and the preset or the band levels of the equalizer panel
                equalizer.setEnabled(PreferenceUtils.getBoolean(context, "equalizer_status"));
                int type = PreferenceUtils.getInt(context, "equalizer_seekbar_type", -1);
                // Stored type 1 selects preset 0, type 2 preset 1, and so on; 0 means custom band
                // levels; the default -1 changes nothing.
                if (type > 0) {
                    equalizer.usePreset((short) (type - 1));
                } else if (type == 0) {
                    for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                        // Each band level is read from its own key, numbered from 0; a band with
                        // no saved value is set to 0.
                        equalizer.setBandLevel(i, (short) PreferenceUtils.getInt(context, "equalizer_seekbar_equalizer" + i, 0));
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "getEqualizer", e);
        }
        return equalizer;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void notifyState() {
        if (callback != null) {
            callback.onPlaybackStatusChanged(state);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        try {
            // Ignores events that arrive while no player exists.
            if (exoPlayer == null) {
                return;
            }
            // For radio the repeat-one mode restarts the item instead of ending it, so this path
            // serves the other items: the position resets and the callback picks what comes next,
            // with no state change.
            if (playbackState == Player.STATE_ENDED) {
                currentPosition = 0;
                if (callback != null) {
                    callback.onCompletion();
                }
                return;
            }
            updateState(playbackState, exoPlayer.getPlayWhenReady());
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "onPlaybackStateChanged", e);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        try {
            // ENDED is left to onPlaybackStateChanged, so the completion path is not mixed with a
            // state update.
            if (exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
                updateState(exoPlayer.getPlaybackState(), playWhenReady);
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "onPlayWhenReadyChanged", e);
        }
    }

    private void updateState(int playbackState, boolean playWhenReady) {
        // Buffering or ready with playWhenReady off both map to PAUSED; IDLE and ENDED keep the
        // current state.
        int newState = playbackState == Player.STATE_BUFFERING ? (playWhenReady ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED)
                : playbackState == Player.STATE_READY ? (playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED)
                : state;
        // The callback hears only real changes, so repeated player events do not repeat reports.
        if (newState != state) {
            state = newState;
            notifyState();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            if (exoPlayer == null) {
                return;
            }
            // On regaining focus the user volume comes back, and playback resumes only if a focus
            // loss paused it.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                exoPlayer.setVolume(volume);
                if (pausedForFocus) {
                    pausedForFocus = false;
                    exoPlayer.setPlayWhenReady(true);
                }
            } else if (PreferenceUtils.getBoolean(context, "audio_focus_stop")) {
                // OR keeps the flag set through repeated losses: after a short loss paused
                // playback, a later loss sees playWhenReady false but the flag stays true.
                pausedForFocus |= exoPlayer.getPlayWhenReady();
                exoPlayer.setPlayWhenReady(false);
            } else {
                // Otherwise playback continues at the chosen level, so an audio level of 30 plays
                // at 0.3 until focus returns.
                exoPlayer.setVolume(AppSettings.getAudioLevel(context) / 100f);
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "onAudioFocusChange", e);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            // The error state is stored before the player is released, so isActive and getState
            // report the error afterwards.
            state = PlaybackStateCompat.STATE_ERROR;
            releasePlayer();
            if (callback != null) {
                // Only the message is handed on; the callback decides what to do next.
                callback.onError(error.getMessage());
            }
        } catch (Throwable e) {
            Logger.error("LocalPlayback", "onPlayerError", e);
        }
    }
}
