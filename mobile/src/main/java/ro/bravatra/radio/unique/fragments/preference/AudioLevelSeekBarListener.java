/*
 * Updates the audio level dialog's value label as its slider moves.
 */
package ro.bravatra.radio.unique.fragments.preference;

import android.widget.SeekBar;

import ro.bravatra.radio.unique.extensions.app.RSTextView;

/**
 * Audio focus level dialog: the label follows the bar as "N%".
 */
class AudioLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final RSTextView valueView;

    /**
     * The fragment argument is not kept.
     */
    AudioLevelSeekBarListener(SettingsPreferenceFragment fragment, RSTextView valueView) {
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (valueView != null) {
            // A slider position of 45 shows as "45%".
            valueView.setText(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
