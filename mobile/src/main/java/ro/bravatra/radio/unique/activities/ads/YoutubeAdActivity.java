/*
 * Plays the current video ad from CacheClearer in a YouTube player fragment and mirrors the
 * player's events onto the shared VideoAd held in a DataHolder. onCreate reads the startup flag,
 * adds the fragment with the configured API key and, once the player is ready, loads the ad's
 * video unless the player state was restored. Playback events call startAd and pauseVideo, which
 * mark the ad running or not and start or cancel the skip countdown timer; the end of the video or
 * a player error calls completeVideo. onBackPressed also serves as the listeners' exit step and
 * closes only when finished, playerErrored, a missing ad or non-enforced ads allow it.
 */
package ro.bravatra.radio.unique.activities.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.Timer;

import kit.radio.core.common.utils.AppUtils;
import app.radio.common.lib.data.holder.DataHolder;
import lib.radio.core.common.data.cache.CacheClearer;
import app.radio.common.lib.model.ads.campaign.video.VideoAd;
import app.radio.common.lib.model.ads.youtube.YoutubeAdConfig;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import kit.radio.core.common.helpers.WeakHandler;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * Full-screen player for the current video ad from CacheClearer. While ads are enforced, leaving is
 * blocked until the ad has finished or the player has reported an error.
 */
public class YoutubeAdActivity extends BaseActivity2 {
    final static String TAG = "YoutubeAdActivity";
    final ActivityRef activityRef = new ActivityRef(this);
    /**
     * Set by startAd for skippable ads only and cancelled by completeVideo and pauseVideo, so it
     * stays null for non-skippable ads.
     */
    Timer timer;
    private YouTubePlayer player;
    /**
     * Set by onError or an initialization failure and cleared by any later non-error player event;
     * while true, onBackPressed lets the user leave even under enforced ads.
     */
    private boolean playerErrored = false;
    /**
     * Taken from saved state when the activity is recreated, otherwise from the launching intent's
     * extras, under the key "adObjectIsStartup".
     */
    private boolean startupAd = false;
    /**
     * The number formatted into the R.string.ad_skip message that onBackPressed shows for a
     * playing skippable ad.
     */
    int skipSeconds = 0;
    /**
     * Set only by onVideoEnded; it lets completeVideo complete an ad that is no longer running and
     * lets onBackPressed close the screen.
     */
    boolean finished = false;

    public YoutubeAdActivity() {
        super();

    }

    /**
     * Stops the skip countdown and completes the current ad. Because pauseVideo may already have
     * cleared running, the finished check still completes an ended video after a pause or stop
     * event; after an error, with finished false, only an ad that is still running is completed.
     */
    private void completeVideo() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            DataHolder<VideoAd> adHolder = CacheClearer.currentVideoAd();
            VideoAd ad = adHolder.get();
            if (ad != null) {
                if (finished || ad.running) {
                    ad.complete(getApplicationContext());
                    // Writes the changed ad back so later reads of CacheClearer.currentVideoAd see
                    // it as completed.
                    adHolder.set(ad);
                }
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "CompleteVideo", ex);
        }
    }

    /**
     * Cancels the countdown and clears the running flag; the ad is written back only when the flag
     * actually changes. Called for buffering, paused and stopped events and from onPause.
     */
    private void pauseVideo() {
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            DataHolder<VideoAd> adHolder = CacheClearer.currentVideoAd();
            VideoAd ad = adHolder.get();
            if (ad != null) {
                if (ad.running) {
                    ad.running = false;
                    adHolder.set(ad);
                }
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "PauseVideo", ex);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            VideoAd ad = CacheClearer.currentVideoAd().get();
            // Leaving is refused only when all four conditions hold: e.g. an enforced ad that is
            // playing and skippable shows the skip message with skipSeconds, a non-skippable one
            // asks the user to wait, and one that is buffering or paused asks the user to play it.
            if (!finished && !playerErrored && PlaybackState.adsEnforced && ad != null) {
                if (player != null && player.isPlaying()) {
                    if (ad.skippable)
                        ActivityUtils.showMessage(this, String.format(getString(R.string.ad_skip), skipSeconds));
                    else
                        ActivityUtils.showMessage(this, getString(R.string.wait_ad));
                } else {
                    ActivityUtils.showMessage(this, getString(R.string.play_ad));
                }
            } else {
                // The ad is completed before closing, so leaving after an error or when ads are
                // not enforced still ends its state.
                completeVideo();
                AppUtils.closeActivity(this);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "onBackPressed", ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate so BaseActivity2 already sees the value while its own
            // onCreate runs.
            baseInitEnabled = false;
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, which Android enforces by
            // throwing if the order is reversed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_ad_youtube);
            if (savedInstanceState != null)
                startupAd = savedInstanceState.getBoolean("adObjectIsStartup");
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        startupAd = bundle.getBoolean("adObjectIsStartup");
                    }
                }
            }

            // Without a YouTube config there is no API key for the player, so the screen closes at
            // once.
            YoutubeAdConfig adYoutube = CacheClearer.youtubeAdConfig().get();
            if (adYoutube != null) {
                YouTubePlayerSupportFragment frag = new YouTubePlayerSupportFragment();
                // host the YouTube player in a fragment
                frag.initialize(adYoutube.apiKey, new YouTubePlayer.OnInitializedListener() {

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

                        youTubePlayer.setShowFullscreenButton(false);
                        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        // These callbacks only change the ad's state. Buffering, paused and stopped
                        // pause it, and playing starts it together with its countdown.
                        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                            @Override
                            public void onBuffering(boolean b) {
                                pauseVideo();
                            }

                            @Override
                            public void onPaused() {
                                pauseVideo();
                            }

                            @Override
                            public void onPlaying() {
                                YoutubeAdActivity.startAd(YoutubeAdActivity.this);
                            }

                            @Override
                            public void onStopped() {
                                pauseVideo();
                            }

                            @Override
                            public void onSeekTo(int i) {

                            }

                        });
                        youTubePlayer.setFullscreenControlFlags(1);
                        // Any non-error event clears playerErrored. The video's end marks the ad
                        // finished, completes it and closes the screen.
                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {
                                playerErrored = false;
                            }

                            @Override
                            public void onLoaded(String s) {
                                playerErrored = false;
                            }

                            @Override
                            public void onAdStarted() {
                                playerErrored = false;
                            }

                            @Override
                            public void onVideoEnded() {
                                playerErrored = false;
                                finished = true;
                                completeVideo();
                                // Because finished is now true, this onBackPressed call passes its
                                // check and closes the screen regardless of enforcement.
                                onBackPressed();
                            }

                            @Override
                            public void onVideoStarted() {
                                playerErrored = false;
                            }

                            @Override
                            public void onError(YouTubePlayer.ErrorReason youTubePlayerError) {
                                Logger.info(TAG, "PlayerStateChangeListener onError errorReason=" + youTubePlayerError.toString(), null);
                                playerErrored = true;
                                // The screen stays open after an error; completeVideo ends a
                                // running ad and playerErrored lets the user leave with back.
                                completeVideo();
                            }
                        });
                        // Kept so onBackPressed can ask whether the video is playing and onDestroy
                        // can pause and release it.
                        player = youTubePlayer;

                        VideoAd ad = CacheClearer.currentVideoAd().get();
                        if (ad != null) {
                            // A skipSeconds of 0 or less falls back to 5 seconds. Non-skippable ads
                            // keep skipSeconds at 0.
                            if (ad.skippable) {
                                skipSeconds = ad.skipSeconds;
                                if (skipSeconds <= 0)
                                    skipSeconds = 5;
                            }
                            // if the session was not restored
                            if (!wasRestored) {
                                youTubePlayer.loadVideo(ad.videoId);
                            }
                        } else
                            AppUtils.closeActivity(YoutubeAdActivity.this);
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                        Logger.info(TAG, "onInitializationFailure youTubeInitializationResult=" + youTubeInitializationResult.toString(), null);
                        // With no player the ad cannot play, so the activity closes even while
                        // ads are enforced.
                        playerErrored = true;
                        completeVideo();
                        onBackPressed();
                    }
                });

                // The fragment has to be added to the R.id.player_fragment container for the
                // player view to appear on screen.
                getSupportFragmentManager().beginTransaction().add(R.id.player_fragment, frag).commit();
            } else AppUtils.closeActivity(this);
        } catch (Throwable ex) {
            Logger.error(TAG, "onCreate", ex);
        }
    }

    @Override
    protected void onDestroy() {
        // player is non-null only after a successful initialization; it is paused if still playing
        // and then released to free the player.
        super.onDestroy();
        try {
            if (this.player != null) {
                if (player.isPlaying())
                    player.pause();
                player.release();
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "onDestroy", ex);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Marks the ad not running and stops the countdown whenever the activity leaves the
            // foreground.
            super.onPause();
            pauseVideo();
        } catch (Throwable ex) {
            Logger.error(TAG, "onPause", ex);
        }
    }

    /**
     * Starts the current ad, writes it back, and for skippable ads schedules SkipCountdownTask to
     * run at once and then every 1000 ms. With no cached ad, ad.start throws and the catch only
     * logs it.
     */
    static void startAd(YoutubeAdActivity activity) {
        try {
            DataHolder<VideoAd> adHolder = CacheClearer.currentVideoAd();
            VideoAd ad = adHolder.get();
            ad.start();
            adHolder.set(ad);
            if (ad.skippable) {
                activity.timer = new Timer();
                activity.timer.schedule(new SkipCountdownTask(activity), 0, 1000);
            }
        } catch (Throwable ex) {
            Logger.error(TAG, "startAd", ex);
        }
    }

    static class ActivityRef extends WeakHandler<YoutubeAdActivity> {
        ActivityRef(YoutubeAdActivity activity) {
        }

    }
}
