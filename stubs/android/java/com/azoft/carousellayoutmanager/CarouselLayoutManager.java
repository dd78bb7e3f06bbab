// Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which is not
// served: written from its callers in the phone app.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a RecyclerView's items out in a row (or a column) around the centre of the list: the item
 * at the scroll position sits in the centre and the others follow at half an item's size apart,
 * so that the neighbours, drawn smaller and shifted out, still show in part. A
 * circular carousel wraps around. Each child is then drawn as the post-layout listener says
 * (scale and shift by its distance from the centre, in items).
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** The drawing of one child at a distance from the centre (in items, negative before it). */
    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterFraction, int orientation);
    }

    private final int orientation;
    private final boolean circleLayout;
    private PostLayoutListener postLayoutListener;
    /** The scroll position in pixels: item i is centred at offset i * itemSize (the step between items). */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int itemSize() {
        return (orientation == HORIZONTAL ? itemWidth : itemHeight) / 2;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        if (itemWidth == 0 || itemHeight == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        layoutItems(recycler, state);
    }

    /** The distance of an item from the centre, in items; the shorter way round when circular. */
    private float centerFraction(int position, int count) {
        float fraction = position - (float) scrollOffset / Math.max(1, itemSize());
        if (circleLayout && count > 0) {
            fraction = fraction % count;
            if (fraction > count / 2f) {
                fraction -= count;
            } else if (fraction < -count / 2f) {
                fraction += count;
            }
        }
        return fraction;
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int size = Math.max(1, itemSize());
        int extent = orientation == HORIZONTAL ? getWidth() : getHeight();
        float visible = extent / 2f / size + 1;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        for (int position = 0; position < count; position++) {
            float fraction = centerFraction(position, count);
            if (Math.abs(fraction) > visible) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left;
            int top;
            if (orientation == HORIZONTAL) {
                left = Math.round(centerX + fraction * size - itemWidth / 2f);
                top = centerY - itemHeight / 2;
            } else {
                left = centerX - itemWidth / 2;
                top = Math.round(centerY + fraction * size - itemHeight / 2f);
            }
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            if (postLayoutListener != null) {
                ItemTransformation transformation = postLayoutListener.transformChild(child, fraction, orientation);
                child.setScaleX(transformation.scaleX);
                child.setScaleY(transformation.scaleY);
                child.setTranslationX(transformation.translationX);
                child.setTranslationY(transformation.translationY);
            }
        }
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || itemSize() == 0) {
            return 0;
        }
        int max = (count - 1) * itemSize();
        int target = scrollOffset + delta;
        if (circleLayout) {
            int round = count * itemSize();
            target = ((target % round) + round) % round;
            scrollOffset = target;
        } else {
            target = Math.max(0, Math.min(max, target));
            delta = target - scrollOffset;
            scrollOffset = target;
        }
        layoutItems(recycler, state);
        return delta;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollOffset = position * itemSize();
        requestLayout();
    }

    /** The item in the centre now (the one nearest to it). */
    public int getCenterItemPosition() {
        int count = getItemCount();
        if (count == 0 || itemSize() == 0) {
            return 0;
        }
        int position = Math.round((float) scrollOffset / itemSize());
        return circleLayout ? ((position % count) + count) % count : position;
    }

    /** The scroll that puts the nearest item exactly in the centre. */
    int getOffsetToCenter() {
        if (itemSize() == 0) {
            return 0;
        }
        return Math.round((float) scrollOffset / itemSize()) * itemSize() - scrollOffset;
    }
}
