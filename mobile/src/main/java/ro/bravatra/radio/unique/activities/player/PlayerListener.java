package ro.bravatra.radio.unique.activities.player;

import com.google.android.youtube.player.YouTubePlayer;

import base.radio.app.core.navigation.Navigation;
import kit.radio.core.common.helpers.Logger;

/**
 * Follows the YouTube player in and out of full screen and lays the screen out for it; closes the
 * screen when the video ends or fails.
 */
class PlayerListener implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.PlayerStateChangeListener {

    private final YoutubePlayerActivity activity;

    PlayerListener(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFullscreen(boolean fullscreen) {
        try {
            activity.fullscreen = fullscreen;
            activity.updateLayout(fullscreen);
        } catch (Throwable e) {
            Logger.error("PlayerListener", "onFullscreen", e);
        }
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
        Navigation.closeActivity(activity);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        Navigation.closeActivity(activity);
    }
}
