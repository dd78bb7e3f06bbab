/*
 * WebView that acts as a nested-scrolling child: every NestedScrollingChild call is forwarded to a
 * NestedScrollingChildHelper, and onTouchEvent turns vertical finger movement into offers to the
 * parent both before and after the WebView scrolls itself. lastMotionY and nestedOffsetY carry
 * state between the events of one gesture, and ACTION_DOWN resets it.
 */
package ro.bravatra.radio.shared.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {
    private NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    /**
     * Y of the previous touch event, adjusted by however far the parent moved this view, so the
     * next delta is not counted twice.
     */
    private int lastMotionY;
    /**
     * Total distance the parent has shifted this view during the current gesture; it is added to
     * each event so the WebView sees steady coordinates.
     */
    private int nestedOffsetY;
    /**
     * Reused output arrays filled by the helper; index 1 holds the vertical value.
     */
    private final int[] parentScrollConsumed = new int[2];
    private final int[] parentScrollOffset = new int[2];

    public NestedWebView(Context context, AttributeSet attributeSet) {
        // Chains to the three-argument constructor with the platform WebView style, so the default
        // WebView attributes still apply.
        this(context, attributeSet, android.R.attr.webViewStyle);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The work is done on a copy so that shifting its location does not change the event that
        // other handlers see.
        MotionEvent copy = MotionEvent.obtain(event);
        int actionMasked = copy.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            this.nestedOffsetY = 0;
        }
        int y = (int) copy.getY();
        copy.offsetLocation(0.0f, this.nestedOffsetY);
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // The value is positive when the finger moves up: a last Y of 500 and a
                    // current Y of 480 give 20.
                    int deltaY = this.lastMotionY - y;
                    // The parent gets the first chance to scroll. If it consumes 8 of 20, deltaY
                    // drops to 12, and the event is shifted by the amount the parent moved this
                    // view.
                    if (dispatchNestedPreScroll(0, deltaY, this.parentScrollConsumed, this.parentScrollOffset)) {
                        deltaY -= this.parentScrollConsumed[1];
                        this.lastMotionY = y - this.parentScrollOffset[1];
                        copy.offsetLocation(0.0f, -this.parentScrollOffset[1]);
                        this.nestedOffsetY += this.parentScrollOffset[1];
                    }
                    boolean handled = super.onTouchEvent(copy);
                    // Whatever is left of deltaY is offered to the parent after the WebView has
                    // scrolled.
                    if (dispatchNestedScroll(0, this.parentScrollOffset[1], 0, deltaY, this.parentScrollOffset)) {
                        copy.offsetLocation(0.0f, this.parentScrollOffset[1]);
                        this.nestedOffsetY += this.parentScrollOffset[1];
                        this.lastMotionY -= this.parentScrollOffset[1];
                    }
                    return handled;
                }
                // Actions other than down, move, up and cancel, such as extra pointers, are not
                // passed to the WebView and are reported as unhandled.
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            }
            boolean handled = super.onTouchEvent(copy);
            // Up and cancel both end the gesture, so the touch nested scroll is stopped after the
            // WebView has seen the event.
            stopNestedScroll();
            return handled;
        }
        boolean handled = super.onTouchEvent(copy);
        // The start Y is recorded and a vertical nested scroll begins.
        this.lastMotionY = y;
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    public NestedWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setNestedScrollingEnabled(true);
    }
}
