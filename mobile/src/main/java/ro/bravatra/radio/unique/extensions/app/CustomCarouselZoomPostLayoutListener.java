/*
 * Shrinks each carousel item by its distance from the center and shifts it along the scroll axis,
 * so the centered item stays full size.
 */
package ro.bravatra.radio.unique.extensions.app;

import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

public class CustomCarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public ItemTransformation transformChild(View child, float itemPositionToCenterFraction, int orientation) {
        // Scale is 2·(1 − atan(|f|+1)·2/π): f=0 gives 1.0, f=1 gives about 0.59, and it tends to 0
        // as |f| grows.
        final float scale = (float) (2 * (-StrictMath.atan(StrictMath.abs(itemPositionToCenterFraction) + 1.0) * 2 / Math.PI + 1));
        float dx = 0f;
        float dy = 0f;
        if (1 == orientation) {
            // With a 100 px child at f=1, the shift is (1−0.59)·100/0.65 ≈ 63 px, in the direction
            // of f's sign.
            dy = (1 - scale) * child.getMeasuredHeight() / 0.65f * Math.signum(itemPositionToCenterFraction);
        } else {
            dx = (1 - scale) * child.getMeasuredWidth() / 0.65f * Math.signum(itemPositionToCenterFraction);
        }

        return new ItemTransformation(scale, scale, dx, dy);

    }
}
