/*
 * Restyles an edit-text preference after the standard binding: the summary gets the secondary text
 * color at 16 or 12 sp, and the title gets the primary color at 18 or 14 sp, with
 * LayoutUtils.isLargeScreen choosing the larger sizes.
 */
package ro.bravatra.radio.unique.extensions.preferences.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class BlueColoredEditTextPreference extends EditTextPreference {
    public BlueColoredEditTextPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Any Throwable is logged rather than thrown, so a layout missing either view does not
        // break the list. Because the summary is styled first, a missing summary view also leaves
        // the title unstyled.
        try {
            super.onBindViewHolder(holder);
            final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
            summary.setTextColor(holder.itemView.getResources().getColor(R.color.text_secondary));
            // Sizes passed to setTextSize(float) are in sp, so system font scaling still applies.
            if (LayoutUtils.isLargeScreen)
                summary.setTextSize(16);
            else
                summary.setTextSize(12);

            final TextView title = (TextView) holder.findViewById(android.R.id.title);
            title.setTextColor(holder.itemView.getResources().getColor(R.color.text_primary));
            if (LayoutUtils.isLargeScreen)
                title.setTextSize(18);
            else
                title.setTextSize(14);
        } catch (Throwable e) {
            Logger.error("BlueColoredEditTextPreference", "onBindViewHolder", e);
        }
    }

    public BlueColoredEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlueColoredEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
