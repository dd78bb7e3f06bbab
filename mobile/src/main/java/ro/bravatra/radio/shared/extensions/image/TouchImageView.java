/*
 * Draws its image through a matrix it owns. fitImage resets that matrix to a centred fit whenever
 * the drawable or the view size changes. The scale listener then multiplies the zoom around the
 * fingers' focus, and onTouchEvent adds one-finger translation. The field scale tracks zoom
 * relative to the fit; it gates both panning and taking touches from the parent. Every matrix
 * change is pushed with setImageMatrix.
 */
package ro.bravatra.radio.shared.extensions.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import kit.radio.core.common.helpers.Logger;

/**
 * An image that fits the view and zooms with two fingers (1x to 4x) and pans with one while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size, not the matrix's absolute scale: 1 means fitted, and
     * fitImage resets it to 1.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so the total stays within 1..MAX_SCALE: at scale 3 a gesture
                // factor of 2 is cut to 4/3, reaching 4; at scale 1 a factor of 0.5 is raised to
                // 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Shows the whole image centred, unzoomed. */
    private void fitImage() {
        try {
            Drawable drawable = getDrawable();
            // Nothing to fit without a drawable, before the view is measured, or for a drawable
            // without intrinsic size; onSizeChanged calls again once measured.
            if (drawable == null || getWidth() == 0 || getHeight() == 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            // A 1000x500 image in a 500x500 view gives min(0.5, 1) = 0.5, so it draws 500x250, and
            // the next line shifts it down by (500 - 250) / 2 = 125.
            float fit = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
            scale = 1f;
            setImageMatrix(matrix);
        } catch (Throwable e) {
            Logger.error("TouchImageView", "fitImage", e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a two-finger gesture is tracked while the switch
        // handles the same event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point updates on every move, even without panning, so the first pan
                // after a pinch starts from the current finger, with no jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // A zoomed image keeps the gesture from the gallery's pager.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
