/*
 * Ticks the custom-days radio button when the user taps one of the repeat dialog's day toggles on;
 * turning a day off changes nothing here.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import android.widget.CompoundButton;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.extensions.app.RSRadioButton;

/**
 * A day of the repeat dialog turned on chooses the "custom days" option.
 */
class DayToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final RSRadioButton customRadio;

    DayToggleListener(AddAlarmSettingsFragment fragment, RSRadioButton customRadio) {
        this.customRadio = customRadio;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        try {
            // isPressed tells a user's tap apart from setChecked calls made in code, such as
            // RepeatOptionListener filling in a preset's days, so days ticked by code do not
            // select custom days.
            if (isChecked && button.isPressed()) {
                customRadio.setChecked(true);
            }
        } catch (Throwable e) {
            Logger.error("DayToggleListener", "onCheckedChanged", e);
        }
    }
}
