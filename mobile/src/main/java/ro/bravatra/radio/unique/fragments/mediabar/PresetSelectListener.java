/*
 * Restores the custom equalizer setting when its radio button is checked. It reads each band's
 * saved slider position and level from preferences, then marks custom as the active choice with 0.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.widget.CompoundButton;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The "custom" preset: puts back the band levels the user last set by hand.
 */
class PresetSelectListener implements CompoundButton.OnCheckedChangeListener {

    private final MediaBarEqualizerFragment fragment;
    private final Context context;

    PresetSelectListener(MediaBarEqualizerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (!isChecked) {
                return;
            }
            for (short i = 0; i < fragment.bandCount; i++) {
                // The saved position falls back to the slider's current position, so a band with
                // nothing saved stays where it is.
                int progress = PreferenceUtils.getInt(context, "equalizer_seekbar" + i, fragment.bandSeekBars[i].getProgress());
                fragment.bandSeekBars[i].setProgress(progress);
                // Levels are only pushed while an equalizer exists and is enabled; the sliders
                // move either way.
                if (fragment.equalizer != null && fragment.equalizer.getEnabled()) {
                    // The exact level is kept under its own key. If it is absent, it is derived
                    // from the position: progress 1200 with a min of -1500 gives -300.
                    fragment.equalizer.setBandLevel(i, (short) PreferenceUtils.getInt(context, "equalizer_seekbar_equalizer" + i, progress + fragment.minBandLevel));
                }
            }
            PreferenceUtils.putInt(context, "equalizer_seekbar_type", 0);
        } catch (Throwable e) {
            Logger.error("PresetSelectListener", "onCheckedChanged", e);
        }
    }
}
