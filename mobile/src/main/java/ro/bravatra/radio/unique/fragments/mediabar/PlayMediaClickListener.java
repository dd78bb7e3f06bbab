/*
 * Sends a tap on the small media bar's play button to the fragment's play, logging any failure
 * instead of letting it reach the view.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.view.View;

import kit.radio.core.common.helpers.Logger;

/**
 * The small bar's play button: starts the player.
 */
class PlayMediaClickListener implements View.OnClickListener {

    private final MediaBarSmallFragment fragment;

    PlayMediaClickListener(MediaBarSmallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.play();
        } catch (Throwable e) {
            Logger.error("PlayMediaClickListener", "onClick", e);
        }
    }
}
