/*
 * Tints the switch's thumb and track with two-state color lists, one color when checked and
 * another otherwise, then sets right padding. Each constructor calls initialize after super, so
 * the superclass has already created the drawables that get tinted.
 */
package ro.bravatra.radio.unique.extensions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ro.bravatra.radio.impuls.R;

public class EqualizerSwitch extends SwitchCompat {

    public EqualizerSwitch(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Public, so calling it again rebuilds both tint lists and resets all four padding values; the
     * context argument is not read, and colors come from getContext().
     */
    public void initialize(Context context) {

        // ColorStateList takes the first state set that matches; the empty set matches any state,
        // so it must stay last as the unchecked fallback.
        DrawableCompat.setTintList(getThumbDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.eq_thumb_enabled),
                        ContextCompat.getColor(getContext(), R.color.eq_thumb_disabled)
                }
        ));
        DrawableCompat.setTintList(getTrackDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(getContext(), R.color.eq_track_enabled),
                        ContextCompat.getColor(getContext(), R.color.eq_track_disabled)
                }
        ));
        // Values are in pixels: 30 on the right, and left, top and bottom are zeroed.
        setPadding(0, 0, 30, 0);
    }

    public EqualizerSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }

    public EqualizerSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }
}
