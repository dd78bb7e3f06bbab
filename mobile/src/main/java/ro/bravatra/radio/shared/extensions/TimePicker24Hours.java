/*
 * TimePicker that starts in 24-hour mode: both constructors call setIs24HourView(true) after the
 * superclass has applied its XML attributes.
 */
package ro.bravatra.radio.shared.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class TimePicker24Hours extends TimePicker {
    public TimePicker24Hours(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setIs24HourView(Boolean.TRUE);
    }

    public TimePicker24Hours(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setIs24HourView(Boolean.TRUE);
    }
}
