/*
 * Sends a tap on the full player's on-air button to the fragment's playOnAir, logging any failure
 * instead of letting it reach the view.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.view.View;

import kit.radio.core.common.helpers.Logger;

/**
 * The full player's on-air button: back to the live station.
 */
class OnAirClickListener implements View.OnClickListener {

    private final MediaBarFullFragment fragment;

    OnAirClickListener(MediaBarFullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            fragment.playOnAir();
        } catch (Throwable e) {
            Logger.error("OnAirClickListener", "onClick", e);
        }
    }
}
