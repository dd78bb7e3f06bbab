/*
 * Shows one video ad full screen with ExoPlayer, reading its settings from the holder returned by
 * CacheClearer.videoFileAd() and exiting through AppUtils.exit when no ad is cached. onCreate
 * calls playStream, which takes audio focus, registers the headset receiver, builds the player and
 * loads the ad URL as a progressive source. The player listener then drives the ad: READY while
 * playing calls startVideo, which starts the skip countdown; end or error sets adCompleted and
 * goes through onBackPressed, which completes the ad and leaves. Audio focus changes and headset
 * plug events all go back through configMediaPlayerState, playStream and stopStream, and share the
 * fields player, audioFocusState, resumeOnFocusGain, receiverRegistered and pausedByHeadset.
 * onPause pauses the countdown and releases a playing player, and onResume plays the ad again from
 * the start.
 */
package ro.bravatra.radio.unique.activities.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Timer;

import app.radio.common.lib.data.holder.DataHolder;
import lib.radio.core.common.data.cache.CacheClearer;
import core.app.lib.base.network.responses.content.ads.AdItem;
import lib.app.shared.core.data.model.ads.config.AdItemImpl;
import kit.radio.core.common.utils.AppUtils;
import core.app.lib.base.helpers.NetworkUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import app.radio.common.lib.app.AppSettings;

/**
 * At most one player exists at a time: it is null before the first playStream and again after
 * relaxResources(true), and every path that touches it checks for null first.
 */
public class VideoAdActivity extends BaseActivity2 {
    private static final String LOG_TAG = "VideoAdActivity";
    /**
     * Key for a boolean that onCreate reads into isStartupAd, first from the saved instance state
     * and otherwise from the launch intent's extras.
     */
    private static final String ADIS_STARTUP = "adObjectIsStartup";
    // playback states reported by getPlaybackState()
    private static final int STATE_NONE = 0;
    private static final int STATE_STOPPED = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_BUFFERING = 6;
    // states reported by the player
    private static final int PLAYER_STATE_IDLE = 1;
    private static final int PLAYER_STATE_BUFFERING = 2;
    private static final int PLAYER_STATE_READY = 3;
    private static final int PLAYER_STATE_ENDED = 4;
    // audio focus states
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Fires the countdown task once a second. startVideo creates a new one each time, and
     * completeVideo and pauseVideo cancel it.
     */
    Timer timer;
    /**
     * Copied from the ad's skipSeconds by startVideo and formatted into the R.string.ad_skip
     * message when back is pressed during a skippable ad.
     */
    int secondsToSkip = 0;
    /**
     * While true, a back press completes the ad and exits. It is set at once for skippable ads
     * with skipSeconds of 1 or less, and also when the video ends or fails.
     */
    boolean adCompleted = false;
    private boolean isStartupAd = false;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Makes getPlaybackState report STOPPED even while a player object exists. It is cleared at
     * the start of each playStream.
     */
    private boolean playbackFailed = false;
    /**
     * Lets getPlaybackState tell "no player yet" (NONE) from "player released" (STOPPED) while the
     * field is null.
     */
    private boolean playerReleased = false;
    /**
     * True only between an unplug that paused a playing ad and the next plug-in, which resumes it.
     */
    private boolean pausedByHeadset = false;
    /**
     * Set by onPause when it released a playing player, so onResume knows to start playback again.
     */
    private boolean releasedOnPause = false;
    /**
     * The application context from onCreate. The receiver is registered on it and the player is
     * built with it.
     */
    private Context context;
    private AudioAttributes audioAttributes;
    private AudioManager audioManager;
    /**
     * Guards against registering or unregistering headsetPlugReceiver twice. Both helpers check
     * and set it.
     */
    private volatile boolean receiverRegistered;
    /**
     * Remembers that playback was running when focus was lost for a while, so that regaining focus
     * restarts it. It is cleared when the player reaches READY while playing and when the player
     * is released.
     */
    private boolean resumeOnFocusGain;
    private final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    {
        // the plug-in resumes an ad that the unplug paused
        noisyIntentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
    }
    private final PlayerEventListener playerListener = new PlayerEventListener();
    /**
     * Starts as no focus until playStream's request is granted.
     */
    private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Converts each system focus change into one of the three levels, then applies it to the
     * player through configMediaPlayerState.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        audioFocusState = AUDIO_FOCUSED;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        audioFocusState = AUDIO_NO_FOCUS_CAN_DUCK;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (!resumeOnFocusGain) {
                            // Only the first transient loss records whether playback was running.
                            // After that loss the ad is paused, so a second loss would see
                            // isPlaying() false and overwrite the flag.
                            resumeOnFocusGain = player != null && player.getPlayWhenReady() && isPlaying();
                        }
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                        break;
                }
                // configMediaPlayerState mostly acts on the player, so without one there is
                // nothing to apply.
                if (player != null) {
                    configMediaPlayerState(VideoAdActivity.this);
                }
            } catch (Throwable t) {
                Logger.error(LOG_TAG, "onAudioFocusChange. focusChange=" + focusChange, t);
            }
        }
    };
    /**
     * Handles the unplug (becoming noisy) and the headset plug-in events listed in
     * noisyIntentFilter. It is registered while the ad has focus and unregistered when playback is
     * paused for focus loss or fully stopped.
     */
    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // the plug state that the system replays as the receiver registers is no plug-in
                if (isInitialStickyBroadcast()) return;
                if ((AudioManager.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", -1) == 1) || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    // Becoming noisy is the unplug (0); the plug event that follows it (state 0)
                    // is left out, so it does not clear pausedByHeadset. The plug-in is state 1.
                    switch (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) ? 0 : intent.getIntExtra("state", -1)) {
                        case 0:
                            // Unplugging marks pausedByHeadset only if something was playing; the
                            // ad is paused (player and receiver kept, so the plug-in resumes it)
                            // only while the app is in the foreground.
                            pausedByHeadset = false;
                            if (isPlaying()) {
                                pausedByHeadset = true;
                                if (NetworkUtils.isAppInForeground(getApplicationContext())) {
                                    // The skip countdown is halted and the ad marked inactive
                                    // before playback is paused, so the timer does not keep
                                    // running during the pause.
                                    pauseVideo();
                                    player.setPlayWhenReady(false);
                                }
                            }
                            break;
                        case 1:
                            if (isPlaying()) {
                                // A plug-in during playback stops the stream and releases the
                                // player, unless the boolean preference under headeset_connect is
                                // true.
                                if (!PreferenceUtils.getBoolean(getApplicationContext(), "headeset_connect")) {
                                    stopStream(true);
                                }
                            } else {
                                // Playback resumes on plug-in only if the earlier unplug paused
                                // it. Otherwise a paused ad stays paused.
                                if (pausedByHeadset) {
                                    playStream();
                                }
                            }
                            // Cleared in both cases, so a later plug-in cannot resume the ad a
                            // second time.
                            pausedByHeadset = false;
                            break;
                    }
                }
            } catch (final Throwable t) {
                Logger.error(LOG_TAG, "BroadcastReceiver onReceive", t);
            }
        }
    };

    /**
     * Applies audioFocusState to the player. Example: a transient loss while playing sets
     * resumeOnFocusGain and NO_DUCK, so with network and focus not ignored the ad is paused and
     * the receiver dropped. The later gain sets FOCUSED, re-registers the receiver, restores
     * volume 1.0 and sets playWhenReady back to true. CAN_DUCK falls into the "have focus" branch
     * and only lowers the volume.
     */
    static void configMediaPlayerState(VideoAdActivity activity) {
        try {
            int playbackState = activity.getPlaybackState();
            // Only NO_DUCK counts as lost focus. Within it, only PLAYING or BUFFERING needs
            // action.
            if (activity.audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
                // We don't have audio focus and can't duck.
                if (playbackState == STATE_PLAYING ||
                        playbackState == STATE_BUFFERING) {
                    // When the app setting says focus loss is ignored, the ad keeps playing at 10%
                    // volume instead of pausing.
                    boolean shouldContinueTheStream = AppSettings.isAudioFocusIgnored(activity.getApplicationContext());
                    if (shouldContinueTheStream) {
                        PreferenceUtils.putBoolean(activity.getApplicationContext(), "isGoogleAdAudioRunning", false);
                        if (activity.player != null) {
                            // we are still running even though audio focus is lost
                            // set lower volume
                            activity.player.setVolume(0.1f);
                        }
                    } else {
                        // no network - so we must stop the stream
                        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
                            activity.stopStream(true);
                        } else {
                            // pause stream
                            try {
                                // Pausing keeps the player, so the resume step below can restart
                                // it when focus returns. Unregistering the receiver stops headset
                                // events from acting on the paused ad.
                                if (activity.player != null)
                                    activity.player.setPlayWhenReady(false);
                                activity.relaxResources(false);
                                activity.unregisterAudioNoisyReceiver();
                            } catch (Throwable t) {
                                Logger.error(LOG_TAG, "pauseStream", t);
                            }

                        }
                    }
                } else {
                    // Not playing or buffering: nothing to pause, so only the preference is
                    // written.
                    PreferenceUtils.putBoolean(activity.getApplicationContext(), "isGoogleAdAudioRunning", false);

                }
            } else { // we have audio focus:
                {
                    // A no-op if the receiver is already registered, so calling it on every focus
                    // change is harmless.
                    activity.registerAudioNoisyReceiver();
                    PreferenceUtils.putBoolean(activity.getApplicationContext(), "isGoogleAdAudioRunning", false);
                    // FOCUSED restores full volume. CAN_DUCK lowers it only while actually
                    // playing.
                    if (activity.audioFocusState != AUDIO_NO_FOCUS_CAN_DUCK) {
                        // Set the volume to normal
                        if (activity.player != null) {
                            activity.player.setVolume(1.0f);// 1 is default
                        }
                    } else {
                        // If we're permitted to duck, we're going to lower the volume. This has
                        // the effect of "ducking" in most implementations.
                        if (playbackState == STATE_PLAYING) {

                            // A volume of 0.1 means "10% of maximum volume".
                            if (activity.player != null) {
                                activity.player.setVolume(0.1f);
                            }
                        }
                    }
                }

                NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
                // Resumes only a pause caused by transient focus loss, only with network, and only
                // if not already playing.
                if (activity.resumeOnFocusGain &&
                        NetworkUtils.isNetworkAvailable(activity.getApplicationContext()) &&
                        !activity.isPlaying()) {
                    if (activity.player != null)
                        activity.player.setPlayWhenReady(true);
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "configMediaPlayerState. mCurrentAudioFocusState=" + activity.audioFocusState, t);
        }
    }

    /**
     * Called each time the player reaches READY with playWhenReady, including after buffering.
     * With no cached ad it exits. For a skippable ad with skipSeconds 1 or less, adCompleted is
     * true at once. With skipSeconds 5, adCompleted stays false and the countdown runs. A
     * non-skippable ad leaves adCompleted unchanged, so only the end of the video or an error
     * allows leaving.
     */
    static void startVideo(VideoAdActivity activity) {
        try {
            DataHolder<AdItemImpl> cache =
                    CacheClearer.videoFileAd();

            AdItem adConfig = cache.get();
            if (adConfig == null) {

                AppUtils.exit(activity);
            } else {
                // The prepared item is written back, so later reads through the same holder by
                // completeVideo, pauseVideo and onBackPressed get it.
                adConfig.prepare();
                cache.put(adConfig);

                if (adConfig.skippable) {
                    activity.adCompleted = true;
                    activity.secondsToSkip = adConfig.skipSeconds;
                    if (activity.secondsToSkip > 1) {
                        activity.adCompleted = false;
                        // A fresh Timer is created on each call because a cancelled
                        // java.util.Timer rejects new tasks, and completeVideo or pauseVideo may
                        // have cancelled the old one. A running one is cancelled first.
                        if (activity.timer != null)
                            activity.timer.cancel();
                        activity.timer = new Timer();
                        // The first tick runs with no delay, then one every 1000 ms.
                        activity.timer.schedule(new CountdownTask(activity), 0, 1 * 1000);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "StartVideo", t);
        }
    }

    /**
     * Checks run in order: a missing player gives NONE or STOPPED depending on playerReleased; a
     * failed playback gives STOPPED; otherwise the player state is mapped. Example: READY with
     * playWhenReady false gives PAUSED, and an unknown state falls through to NONE.
     */
    private int getPlaybackState() {
        if (player == null) {
            return playerReleased ? STATE_STOPPED :
                    STATE_NONE;
        }

        if (playbackFailed) {
            return STATE_STOPPED;
        }

        int playbackState = player.getPlaybackState();
        switch (playbackState) {
            case PLAYER_STATE_BUFFERING:
                return STATE_BUFFERING;
            case PLAYER_STATE_IDLE:
            case PLAYER_STATE_ENDED:
                return STATE_STOPPED;
            case PLAYER_STATE_READY:
                boolean playing = player.getPlayWhenReady();
                return playing ? STATE_PLAYING :
                        STATE_PAUSED;
        }

        return STATE_NONE;
    }

    /**
     * True only for READY with playWhenReady set. Buffering counts as not playing, so onPause
     * during buffering keeps the player.
     */
    private boolean isPlaying() {
        return getPlaybackState() == STATE_PLAYING;
    }

    private void registerAudioNoisyReceiver() {
        try {
            if (!receiverRegistered) {
                context.registerReceiver(headsetPlugReceiver, noisyIntentFilter);
                // Set only after registerReceiver returns, so a failed registration leaves the
                // flag false and a later call retries.
                receiverRegistered = true;
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "registerAudioNoisyReceiver", t);
        }
    }

    /**
     * Does nothing unless releasePlayer is true. It then releases the player, detaches the
     * listener, drops the reference and marks playerReleased, even if the player was already null.
     */
    private void relaxResources(boolean releasePlayer) {
        if (releasePlayer) {
            try {
                if (player != null) {
                    player.release();
                    player.removeListener(playerListener);
                    player = null;
                    resumeOnFocusGain = false;
                }
                playerReleased = true;
            } catch (Throwable t) {
                Logger.error(LOG_TAG, "relaxResources releasePlayer=" + releasePlayer, t);
            }
        }
    }

    private void unregisterAudioNoisyReceiver() {
        try {
            if (receiverRegistered) {
                // The flag is cleared before the call, so it reads as unregistered even if
                // unregisterReceiver throws.
                receiverRegistered = false;
                context.unregisterReceiver(headsetPlugReceiver);
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "unregisterAudioNoisyReceiver", t);
        }
    }

    /**
     * Stops the countdown for good; a cancelled Timer takes no new tasks, which is why startVideo
     * builds a new one. The ad is completed only if adCompleted or its active flag is set, and the
     * result is written back to the holder.
     */
    private void completeVideo() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            DataHolder<AdItemImpl> cache =
                    CacheClearer.videoFileAd();
            AdItem adConfig = cache.get();
            if (adConfig != null) {
                // Either a finished countdown or end of video (adCompleted), or an ad still marked
                // active, leads to complete().
                if (adCompleted || adConfig.active) {
                    adConfig.complete(getApplicationContext());
                    cache.put(adConfig);
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "CompleteVideo", t);
        }
    }

    /**
     * Halts the countdown and clears the ad's active flag in the holder. It runs on buffering, on
     * onPause and on headset unplug.
     */
    private void pauseVideo() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            DataHolder<AdItemImpl> cache =
                    CacheClearer.videoFileAd();
            AdItem adConfig = cache.get();
            if (adConfig != null) {
                if (adConfig.active) {
                    // The item is written back only when the flag actually changes.
                    adConfig.active = false;
                    cache.put(adConfig);
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "PauseVideo", t);
        }
    }

    public void playStream() {
        try {
            int state = getPlaybackState();
            boolean isPlaying = state == STATE_PLAYING;
            // While buffering a load is already under way, so the call returns without doing
            // anything.
            if (state == STATE_BUFFERING) {
                return;
            }

            // A playing ad is stopped without a new focus request. getPlaybackState then reads
            // IDLE as STOPPED, so the code below loads the URL again and restarts the ad from the
            // start.
            if (isPlaying) {
                // already playing: stop the current playback first
                if (player != null) {
                    player.stop(false);
                }
            } else {
                registerAudioNoisyReceiver();

                try {
                    int audioFocusResult = 0;

                    // Request audio focus for playback
                    audioFocusResult = audioManager.requestAudioFocus(audioFocusListener,
                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);

                    // A granted request means full focus; any other result is treated as no focus
                    // and no ducking.
                    if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                        audioFocusState = AUDIO_FOCUSED;
                    else
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                } catch (Throwable e) {
                    Logger.error(LOG_TAG, "tryToGetAudioFocus", e);
                }
            }

            // Cleared so getPlaybackState reads the real player state for the check below and from
            // then on.
            playbackFailed = false;

            // The player is built lazily after a release. Passing false as handleAudioFocus to
            // setAudioAttributes leaves audio focus to this class rather than to ExoPlayer.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).setLoadControl(new DefaultLoadControl()).build();
                player.addListener(playerListener);
                player.setAudioAttributes(audioAttributes, false);
            }

            // Bound again on every call because the player may have been newly created.
            playerView.setPlayer(player);

            // A paused player only needs playWhenReady set again. Any other state loads the ad
            // from its URL.
            if (getPlaybackState() == STATE_PAUSED) {
                player.setPlayWhenReady(true);
            } else {

                AdItemImpl adConfig = CacheClearer.videoFileAd().get();
                if (adConfig == null) {
                    AppUtils.exit(this);
                    return;
                }
                // The ad config decides whether playback controls are shown.
                playerView.setUseController(adConfig.showControls);

                String uri = adConfig.url;
                if (uri == null) {
                    // Marking the failure makes getPlaybackState report STOPPED, and
                    // stopStream(true) then releases everything.
                    this.playbackFailed = true;
                    stopStream(true);
                    return;
                }

                // The user agent is built from the app name. ProgressiveMediaSource expects a
                // single media file at the URL.
                com.google.android.exoplayer2.upstream.DefaultDataSourceFactory upstreamFactory =
                        new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context,
                                Util.getUserAgent(context,
                                        AppUtils.
                                                getAppName(getApplicationContext())));

                // Set the new source to the player
                player.setPlayWhenReady(true);
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(uri));
                com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource =
                        new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(upstreamFactory).createMediaSource(mediaItem);

                player.setMediaSource(mediaSource);
                // playWhenReady was set before prepare, so the listener sees READY with
                // playWhenReady true and calls startVideo as soon as the media is loaded.
                player.prepare();
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "playStream", t);
        }
    }

    // stops playback; when releasePlayer is set it also gives up the audio focus
    // and releases the player
    public void stopStream(boolean releasePlayer) {
        try {
            if (player != null) {
                player.stop(false);
            }

            if (releasePlayer) {
                // Give up Audio focus
                try {
                    // The focus level is reset only if the system grants the abandon request.
                    int focusResult = audioManager.abandonAudioFocus(audioFocusListener);
                    if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
                    }
                } catch (Throwable e) {
                    Logger.error(LOG_TAG, "giveUpAudioFocus", e);
                }
                unregisterAudioNoisyReceiver();
            }

            // With false the player is only stopped and kept for reuse. With true it is released
            // and set to null.
            relaxResources(releasePlayer);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "stopStream", t);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AdItem adConfig = CacheClearer.videoFileAd().get();

            // The activity is left when the ad is done, ads are disabled, or no ad is cached.
            // super.onBackPressed is never called, so the activity only closes through
            // AppUtils.exit.
            if (adCompleted ||
                    !PlaybackState.adsEnabled ||
                    adConfig == null) {
                completeVideo();
                AppUtils.exit(this);
            } else {
                // Otherwise the user gets a message: the seconds left for a skippable ad, a wait
                // notice for a non-skippable one, or a prompt to play the ad when it is not
                // playing.
                if (player != null && isPlaying()) {
                    if (adConfig.skippable) {
                        ActivityUtils.showMessage(this,
                                String.format(getString(R.string.ad_skip), secondsToSkip));
                    } else {
                        ActivityUtils.showMessage(this,
                                getString(R.string.wait_ad));
                    }
                } else {
                    ActivityUtils.showMessage(this,
                            getString(R.string.play_ad));
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onBackPressed", t);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);

            // Landscape also hides the status bar with SYSTEM_UI_FLAG_FULLSCREEN. Portrait keeps
            // the rest of the flags but leaves the status bar shown.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                } catch (Throwable t) {
                    Logger.error(LOG_TAG, "hideSystemUiFullScreen", t);
                }
            } else {
                try {
                    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                } catch (Throwable t) {
                    Logger.error(LOG_TAG, "hideSystemUi", t);
                }
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onConfigurationChanged", t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            started = false;
            super.onCreate(savedInstanceState);

            // The application context lives longer than this activity, so the receiver and player
            // built on it are tied to it rather than to the activity.
            context = getApplicationContext();

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Describes the output as movie media. playStream passes these to the player.
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(C.CONTENT_TYPE_MOVIE);
            builder.setUsage(C.USAGE_MEDIA);
            audioAttributes = builder.build();

            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_ad_video);
            // Saved state wins over the launch intent, so a recreated activity keeps the value it
            // had.
            if (savedInstanceState != null) {
                isStartupAd = savedInstanceState.getBoolean(ADIS_STARTUP);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        isStartupAd = extras.getBoolean(ADIS_STARTUP);
                    }
                }
            }

            // playStream binds the player to this view, so the view must be found before playback
            // starts. A missing view exits instead.
            playerView = findViewById(R.id.video_view);
            if (playerView != null) {
                playStream();
            } else {
                AppUtils.exit(this);
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onCreate", t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Runs after super.onDestroy. It abandons focus, unregisters the receiver and releases
            // the player.
            stopStream(true);
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onDestroy", t);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

            // The countdown is paused on every onPause; the player is released only if it was
            // playing, and onResume plays the ad again.
            pauseVideo();

            // Only a playing ad is released. A paused or buffering one keeps its player and is not
            // restarted by onResume.
            if (isPlaying()) {
                stopStream(true);
                releasedOnPause = true;
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onPause", t);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // The player was released, so playStream builds a new one and loads the URL from the
            // start. On READY, startVideo restarts the countdown from the full skipSeconds, not
            // from where it stopped.
            if (releasedOnPause) {
                releasedOnPause = false;
                playStream();
            }
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "onResume", t);
        }
    }

    static class ActivityHandler extends WeakHandler<VideoAdActivity> {
        ActivityHandler(VideoAdActivity activity) {
        }
    }

    /**
     * Of the player callbacks, only the state change and error handlers act. The others are empty.
     */
    private final class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelectionArray) {
            // Intentionally left blank.
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case PLAYER_STATE_BUFFERING:
                    // Buffering stops the countdown. The next READY with playWhenReady calls
                    // startVideo, which starts it again from skipSeconds.
                    pauseVideo();
                    break;
                case PLAYER_STATE_ENDED:
                    // The video has ended, complete it
                    adCompleted = true;
                    // adCompleted is set first, so onBackPressed takes its branch that completes
                    // the ad and exits.
                    onBackPressed();
                    break;
                case PLAYER_STATE_READY:
                    PreferenceUtils.putBoolean(getApplicationContext(), "isGoogleAdAudioRunning", false);
                    // READY while paused (for example after a headset pause) does not restart the
                    // countdown. Only playing READY clears the pending focus resume, restores full
                    // volume and starts the countdown.
                    if (player.getPlayWhenReady()) {
                        resumeOnFocusGain = false;
                        player.setVolume(1.0f);
                        startVideo(VideoAdActivity.this);
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            try {
                // Ignore the error, let it stop
                playbackFailed = true;
                // Skip video
                adCompleted = true;
                // With playbackFailed set, getPlaybackState reports STOPPED. With adCompleted set,
                // onBackPressed completes the ad and exits instead of showing a message.
                onBackPressed();
            } catch (final Throwable t) {
                Logger.error(LOG_TAG, "onPlayerError", t);
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {

        }
    }
}
