/*
 * Forwards a tap on the minimal home screen's play button to the fragment's playOnAir. Anything
 * thrown is logged and does not escape the click handler.
 */
package ro.bravatra.radio.unique.fragments.main;

import android.view.View;

import kit.radio.core.common.helpers.Logger;

/**
 * The minimal home screen's play button: starts the on-air stream.
 */
class PlayClickListener implements View.OnClickListener {

    private final MainMinimalFragment fragment;

    PlayClickListener(MainMinimalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.playOnAir();
        } catch (Throwable e) {
            Logger.error("PlayClickListener", "onClick", e);
        }
    }
}
