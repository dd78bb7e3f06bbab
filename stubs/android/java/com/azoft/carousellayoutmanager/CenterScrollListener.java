// Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which is not
// served: written from its callers in the phone app.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Once a fling or drag stops, scrolls the carousel so that the nearest item sits in the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(manager instanceof CarouselLayoutManager)) {
            return;
        }
        CarouselLayoutManager carousel = (CarouselLayoutManager) manager;
        int delta = carousel.getOffsetToCenter();
        if (delta != 0) {
            recyclerView.smoothScrollBy(delta, 0);
        }
    }
}
