/*
 * Reacts to the equalizer switch. It saves the state, enables or disables the fragment's equalizer
 * and, when it is turned on, re-applies each slider's level. It then tints every band slider and
 * each preset button's end icon with the active or inactive colour. The method reads the
 * fragment's shared fields directly.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.graphics.PorterDuff;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The equalizer's on/off switch: stores the choice, turns the player's equalizer on or off with
 * the sliders' levels, and colours the sliders and presets to match.
 */
class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final MediaBarEqualizerFragment fragment;

    EqualizerSwitchListener(MediaBarEqualizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // The choice is saved even when no equalizer object exists.
            PreferenceUtils.putBoolean(buttonView.getContext(), "equalizer_status", isChecked);
            // The sliders are recoloured below whether or not an equalizer is present.
            if (fragment.equalizer != null) {
                fragment.equalizer.setEnabled(isChecked);
                if (isChecked) {
                    for (short i = 0; i < fragment.bandCount; i++) {
                        // Slider progress starts at 0, so the minimum level is added back. With a
                        // minBandLevel of -1500, progress 1500 gives level 0.
                        fragment.equalizer.setBandLevel(i, (short) (fragment.bandSeekBars[i].getProgress() + fragment.minBandLevel));
                    }
                }
            }
            // The same colour is used for the tracks and the preset icons; only the thumb has a
            // separate inactive colour.
            int trackColor = isChecked ? fragment.equalizerActiveColor : fragment.inactiveTrackColor;
            int thumbColor = isChecked ? fragment.equalizerActiveColor : fragment.inactiveThumbColor;
            for (short i = 0; i < fragment.bandCount; i++) {
                fragment.bandSeekBars[i].getProgressDrawable().setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                fragment.bandSeekBars[i].getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (fragment.presetButtons != null) {
                for (RadioButton button : fragment.presetButtons) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable; buttons without
                    // one are skipped.
                    if (button != null && button.getCompoundDrawables()[2] != null) {
                        button.getCompoundDrawables()[2].setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("EqualizerSwitchListener", "onCheckedChanged", e);
        }
    }
}
