/*
 * Applies a device equalizer preset when its radio button becomes checked. It copies the resulting
 * band levels back onto the sliders and their labels, then saves which preset is active.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.widget.CompoundButton;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * One of the device's presets: the equalizer takes it and the sliders show its band levels.
 */
class PresetCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final MediaBarEqualizerFragment fragment;
    private final Context context;

    PresetCheckedListener(MediaBarEqualizerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // Unchecking a button also fires this listener, so only the newly checked button acts.
            // Without an equalizer nothing changes.
            if (!isChecked || fragment.equalizer == null) {
                return;
            }
            // The button's tag must hold the preset index as a Short; any other tag throws, and
            // the catch logs it.
            short preset = (Short) buttonView.getTag();
            fragment.equalizer.usePreset(preset);
            for (short i = 0; i < fragment.bandCount; i++) {
                short level = fragment.equalizer.getBandLevel(i);
                fragment.bandSeekBars[i].setProgress(level - fragment.minBandLevel);
                // The level is divided by 100 for the label, so 350 shows as "3.5".
                fragment.bandValueTexts[i].setText(String.format("%.01f", level / 100f));
            }
            // The preset is stored as index + 1, because PresetSelectListener writes 0 under the
            // same key for the custom setting.
            PreferenceUtils.putInt(context, "equalizer_seekbar_type", preset + 1);
        } catch (Throwable e) {
            Logger.error("PresetCheckedListener", "onCheckedChanged", e);
        }
    }
}
