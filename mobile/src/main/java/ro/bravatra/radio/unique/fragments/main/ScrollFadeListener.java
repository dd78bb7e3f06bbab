/*
 * Maps the nested scroll position to a 0..1 fraction on each scroll change. It uses that fraction
 * to set the alpha of the toolbar drawables and to move the logo's top margin between two pixel
 * values. All inputs are fixed at construction; the listener keeps no state between calls.
 */
package ro.bravatra.radio.unique.fragments.main;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import kit.radio.core.common.helpers.Logger;

/**
 * The home screen's scroll: over the first colorFadeScrollRange pixels the toolbar and its shadow
 * go from transparent to opaque, and the logo moves from topMarginStart up to topMarginEnd.
 */
class ScrollFadeListener implements NestedScrollView.OnScrollChangeListener {

    private final Drawable toolbarBackground;
    private final Drawable toolbarShadow;
    private final RelativeLayout.LayoutParams logoParams;
    private final int margin10;
    private final int topMarginEnd;
    private final int colorFadeScrollRange;
    private final int topMarginStart;
    private final View logoFade;

    ScrollFadeListener(Drawable toolbarBackground, Drawable toolbarShadow, RelativeLayout.LayoutParams logoParams, int margin10,
                       int topMarginEnd, int colorFadeScrollRange, int topMarginStart, View logoFade) {
        this.toolbarBackground = toolbarBackground;
        this.toolbarShadow = toolbarShadow;
        this.logoParams = logoParams;
        this.margin10 = margin10;
        this.topMarginEnd = topMarginEnd;
        this.colorFadeScrollRange = colorFadeScrollRange;
        this.topMarginStart = topMarginStart;
        this.logoFade = logoFade;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        try {
            // The fraction is scrollY over the range, clamped to 0..1. With a range of 200,
            // scrollY 50 gives 0.25 and scrollY 300 gives 1. A range of zero or less skips the
            // division and goes straight to 1.
            float fraction = colorFadeScrollRange > 0 ? Math.min(1f, Math.max(0f, scrollY / (float) colorFadeScrollRange)) : 1f;
            // A fraction of 0.25 gives round(63.75) = 64 out of 255.
            int alpha = Math.round(255 * fraction);
            toolbarBackground.setAlpha(alpha);
            toolbarShadow.setAlpha(alpha);
            // This is linear interpolation. With a start of 100, an end of 20 and a fraction of
            // 0.25, the margin is 100 + (-80 * 0.25) = 80.
            logoParams.topMargin = Math.round(topMarginStart + (topMarginEnd - topMarginStart) * fraction);
            // Setting the params again makes the view lay itself out with the new margin; changing
            // the field alone does not.
            logoFade.setLayoutParams(logoParams);
        } catch (Throwable e) {
            Logger.error("ScrollFadeListener", "onScrollChange", e);
        }
    }
}
