// Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which is not
// served: written from its callers in the phone app.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a RecyclerView's items out in a circular row around the centre of the list: the item at
 * the scroll position sits in the centre and the others follow at half an item's width apart,
 * so that the neighbours, drawn smaller and shifted out, still show in part; the row wraps around. Each child is then drawn as the post-layout listener says
 * (scale and shift by its distance from the centre, in items).
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    /** The drawing of one child at a distance from the centre (in items, negative before it). */
    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterFraction, int orientation);
    }

    private PostLayoutListener postLayoutListener;
    /** The scroll position in pixels: item i is centred at offset i * itemSize (the step between items). */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
    }

    public void setPostLayoutListener(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int itemSize() {
        return itemWidth / 2;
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

    /** The distance of an item from the centre, in items; the shorter way round. */
    private float centerFraction(int position, int count) {
        float fraction = position - (float) scrollOffset / Math.max(1, itemSize());
        if (count > 0) {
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
        float visible = getWidth() / 2f / size + 1;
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
            int left = Math.round(centerX + fraction * size - itemWidth / 2f);
            int top = centerY - itemHeight / 2;
            layoutDecorated(child, left, top, left + itemWidth, top + itemHeight);
            if (postLayoutListener != null) {
                ItemTransformation transformation = postLayoutListener.transformChild(child, fraction, HORIZONTAL);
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
        int round = count * itemSize();
        scrollOffset = (((scrollOffset + delta) % round) + round) % round;
        layoutItems(recycler, state);
        return delta;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        scrollOffset = position * itemSize();
        requestLayout();
    }

    /** The scroll that puts the nearest item exactly in the centre. */
    int getOffsetToCenter() {
        if (itemSize() == 0) {
            return 0;
        }
        return Math.round((float) scrollOffset / itemSize()) * itemSize() - scrollOffset;
    }
}
