/*
 * Restyles a preference category's title on every bind: transparent background, the primary dark
 * color, all caps, and a size that depends on LayoutUtils.isLargeScreen.
 */
package ro.bravatra.radio.unique.extensions.preferences.category;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class BlueColoredPreference extends PreferenceCategory {
    public BlueColoredPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Any failure, such as a layout without android.R.id.title, is logged and swallowed, so
        // the settings list still binds.
        try {
            super.onBindViewHolder(holder);
            final TextView title = (TextView) holder.findViewById(android.R.id.title);
            title.setBackgroundColor(Color.TRANSPARENT);
            title.setTextColor(holder.itemView.getResources().getColor(R.color.color_primary_dark));
            // setTextSize(float) is in scaled pixels: 20 sp on large screens and 16 sp otherwise,
            // so user font scaling still applies.
            if (LayoutUtils.isLargeScreen)
                title.setTextSize(20);
            else
                title.setTextSize(16);

            // All caps changes only how the title is drawn; the stored title string is not
            // changed.
            title.setAllCaps(true);
        } catch (Throwable e) {
            Logger.error("BlueColoredPreference", "onBindViewHolder", e);
        }
    }

    public BlueColoredPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlueColoredPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
