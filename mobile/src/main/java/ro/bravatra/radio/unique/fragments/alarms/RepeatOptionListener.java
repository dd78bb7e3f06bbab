/*
 * Keeps the seven day toggles in step with the repeat preset buttons. When a preset becomes
 * checked, each day is set on or off by its position; an unchecked event is ignored.
 */
package ro.bravatra.radio.unique.fragments.alarms;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatToggleButton;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;

/**
 * A repeat option chosen in the repeat dialog shows its days: none, every day, Monday to Friday,
 * or Saturday and Sunday.
 */
class RepeatOptionListener implements CompoundButton.OnCheckedChangeListener {

    private final AppCompatToggleButton[] days;

    RepeatOptionListener(AppCompatToggleButton day1, AppCompatToggleButton day2, AppCompatToggleButton day3, AppCompatToggleButton day4,
                         AppCompatToggleButton day5, AppCompatToggleButton day6, AppCompatToggleButton day7) {
        // The days are held in constructor order, and the preset rules depend on that order:
        // indices 0 to 4 are the working days and 5 and 6 the weekend.
        this.days = new AppCompatToggleButton[]{day1, day2, day3, day4, day5, day6, day7};
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        try {
            // Only the option that has just been checked sets the days; the event for an option
            // losing its check is skipped.
            if (!isChecked) {
                return;
            }
            int id = button.getId();
            for (int i = 0; i < days.length; i++) {
                // Example: for workingDaysCheck, i = 2 gives on and i = 6 gives off. Any id other
                // than the three presets, such as a none option, leaves every day off.
                boolean on = id == R.id.everydayCheck
                        || (id == R.id.workingDaysCheck && i < 5)
                        || (id == R.id.weekendsDaysCheck && i >= 5);
                days[i].setChecked(on);
            }
        } catch (Throwable e) {
            Logger.error("RepeatOptionListener", "onCheckedChanged", e);
        }
    }
}
