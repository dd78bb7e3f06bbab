/*
 * Plays one video in a full-screen window. The video key, title and subtitle come from the launch
 * extras or from saved state, and the activity closes itself when the key is missing or no current
 * video id is held; otherwise a player fragment is created and added, and its success callback
 * stores the player. That stored player lets back leave fullscreen first and is released in
 * onDestroy, while onSaveInstanceState keeps the three strings for the next instance.
 */
package ro.bravatra.radio.unique.activities.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import lib.radio.core.common.data.cache.CacheClearer;
import base.radio.app.core.model.config.details.VideoInfo;
import base.radio.app.core.navigation.Navigation;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity;

public class YoutubePlayerActivity extends BaseActivity {

    /**
     * Read by onBackPressed to choose between leaving fullscreen and finishing; starts false.
     */
    boolean fullscreen = false;
    private String title;
    private String subtitle;
    /**
     * Video id handed to loadVideo; null or empty closes the activity in onCreate and
     * onRestoreInstanceState.
     */
    private String key;
    /**
     * Null until the player initializes; onDestroy checks for null before releasing it.
     */
    private YouTubePlayer youTubePlayer;

    @Override
    public void onBackPressed() {
        try {
            if (fullscreen) {
                // In fullscreen, back only leaves fullscreen and the activity stays open.
                youTubePlayer.setFullscreen(false);
            } else {
                super.onBackPressed();
            }
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onBackPressed", throwable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Runs for configuration changes this activity handles without being recreated,
            // passing true to updateLayout each time.
            updateLayout(true);
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onStart", throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // A fresh start reads the launch extras, where missing extras become empty strings
            // that lead to the close below; a recreated instance reads the saved bundle instead.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    this.key = "";
                    this.title = "";
                    this.subtitle = "";
                } else {
                    this.key = extras.getString("key");
                    this.title = extras.getString("title");
                    this.subtitle = extras.getString("subtitle");
                }
            } else {
                this.key = savedInstanceState.getString("key");
                this.title = savedInstanceState.getString("title");
                this.subtitle = savedInstanceState.getString("subtitle");
            }

            // The no-title feature must be requested before setContentView, which the framework
            // otherwise rejects with an exception; any such exception is logged here.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_youtube);

            // Both guards must pass: the key must be non-empty and the repository must hold a
            // video id. The fragment is given the developer key of the config, and the key (the
            // video id) is passed to the player only when wasRestored is false.
            if (this.key == null || this.key.isEmpty()) {
                Navigation.closeActivity(this);
            } else {
                VideoInfo video = CacheClearer.currentDetails().getValue();
                if (video == null || video.videoId == null || video.videoId.isEmpty()) {
                    Navigation.closeActivity(this);
                } else {
                    YouTubePlayerSupportFragment playerFragment = new YouTubePlayerSupportFragment();
                    playerFragment.initialize(CacheClearer.youtubeAdConfig().get().apiKey, new YouTubePlayer.OnInitializedListener() {
                        @Override
                        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                            youTubePlayer = player;
                            player.addFullscreenControlFlag(8);
                            // Each listener role gets its own PlayerListener, both holding this
                            // activity.
                            player.setOnFullscreenListener(new PlayerListener(YoutubePlayerActivity.this));
                            player.setPlayerStateChangeListener(new PlayerListener(YoutubePlayerActivity.this));
                            player.setShowFullscreenButton(false);

                            if (!wasRestored) {
                                player.loadVideo(key);
                            }
                        }

                        @Override
                        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                            // Initialization failure closes the activity rather than leaving it
                            // without a player.
                            Navigation.closeActivity(YoutubePlayerActivity.this);
                        }
                    });

                    // The fragment is placed in the player_fragment container of the layout set
                    // above.
                    getSupportFragmentManager().beginTransaction().add(R.id.player_fragment, playerFragment).commit();
                }
            }
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onCreate", throwable);
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, and the player is released only if initialization succeeded.
        super.onDestroy();
        try {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onDestroy", throwable);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Unlike onCreate, this prefers the launch extras over the saved bundle. Because it
            // runs after onCreate, a recreated instance launched with extras ends with the extras'
            // key even though onCreate had loaded the saved one.
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                this.key = savedInstanceState.getString("key");
                this.title = savedInstanceState.getString("title");
                this.subtitle = savedInstanceState.getString("subtitle");
            } else {
                this.key = extras.getString("key");
                this.title = extras.getString("title");
                this.subtitle = extras.getString("subtitle");
            }

            // A missing key closes the activity here as well.
            if (this.key == null || this.key.isEmpty()) {
                Navigation.closeActivity(this);
            }

        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onRestoreInstanceState", throwable);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onResume", throwable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // These three strings are what onCreate and onRestoreInstanceState read back from the
            // saved bundle.
            outState.putString("key", key);
            outState.putString("title", title);
            outState.putString("subtitle", subtitle);
        } catch (Throwable throwable) {
            Logger.error("YoutubePlayerActivity", "onSaveInstanceState", throwable);
        }
    }
}
