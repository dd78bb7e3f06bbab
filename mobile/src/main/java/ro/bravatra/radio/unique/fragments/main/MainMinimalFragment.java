/*
 * Shows a minimal main screen whose single play button follows the playback state. onCreateView
 * inflates the layout, hides the button, runs the base setup and showDetails, and only then sets
 * viewReady. updatePlayButtons returns early while viewReady is false, so playback updates that
 * come before the view is built are dropped, and onResume brings the button up to date. A
 * config-update-finish broadcast registers push messaging again and reloads the details.
 * onViewCreated installs the toolbar as the action bar with its home and up affordances turned
 * off.
 */
package ro.bravatra.radio.unique.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;

/**
 * Minimal main screen with a play button.
 */
public class MainMinimalFragment extends BaseCompatFragment {

    /**
     * Null when the layout has no playMedia view; every use checks for null.
     */
    private View playButton;

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter iF = new IntentFilter();
        // Only the config-update-finish action is subscribed, matching the single case in the
        // switch below.
        iF.addAction("ro.bravatra.radio.impuls.config.update.finish");
        return iF;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            final String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            // Base handling runs only for intents with a non-empty action.
            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish": {
                    try {
                        // register for push messages
                        FirebaseMessagingService.registerGcm(getContext(), false);

                        // reload the details and other dependencies
                        showDetails();
                    } catch (Throwable e) {
                        Logger.error("MainMinimalFragment", "refreshData", e);
                    }
                    break;
                }
            }

        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "onReceiveBroadcast", e);
        }
    }

    public void onNavigateUp(View view) {
        // Installed as the toolbar's navigation listener in onViewCreated; it hands the tap to the
        // activity's back handling.
        activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.minimal_fragment_rs, container, false);

            playButton = rootView.findViewById(R.id.playMedia);
            if (playButton != null) {
                playButton.setOnClickListener(new PlayClickListener(this));

                // hide the play button at start
                playButton.setVisibility(View.GONE);
            }

            // setup the base UI and event listeners
            setUpBase(rootView);

            // show the stored details
            showDetails();

            // Set last, so a failure earlier in this method leaves viewReady false and keeps
            // updatePlayButtons inert.
            viewReady = true;

            return rootView;
        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "onCreateView", e);
            showErrorLoading();
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            updatePlayButtons();
        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "onResume", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            Toolbar toolbar = getView().findViewById(R.id.toolbarUp);
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(this::onNavigateUp);
                toolbar.setTitle("");
                activity.setSupportActionBar(toolbar);
            }
            // The home and up flags are cleared on whatever action bar the activity has, even if
            // this layout had no toolbar.
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                activity.getSupportActionBar().setHomeButtonEnabled(false);
            }

        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "onViewCreated", e);
        }
    }

    @Override
    protected void onPlaybackStateUpdated(PlaybackStateCompat playbackState) {
        try {
            // Updates that arrive before the view exists are ignored; onResume calls
            // updatePlayButtons to catch up.
            if (!viewReady) {
                return;
            }
            updatePlayButtons();

        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "onPlaybackStateChangedBase", e);
        }
    }

    private void updatePlayButtons() {
        try {
            if (!viewReady) {
                return;
            }
            // Before any playback state is known the button is shown, so the user can start
            // playback.
            if (playbackState == null) {
                // show the play button
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            int playState = playbackState.getState();
            // The button hides only when the stream is live or on air and the player is playing,
            // buffering or connecting. Example: STATE_PAUSED shows it, and STATE_PLAYING with both
            // flags false also shows it.
            boolean active = (isLive || isOnAir);
            if (playButton != null) {
                if (active && (playState == PlaybackStateCompat.STATE_PLAYING
                        || playState == PlaybackStateCompat.STATE_BUFFERING
                        || playState == PlaybackStateCompat.STATE_CONNECTING)) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable e) {
            Logger.error("MainMinimalFragment", "updatePlayButtons", e);
        }
    }

}
