/*
 * Bridges the shared endless-scroll listener to a list fragment. The base class watches the layout
 * manager and data source, and when it calls onLoadMore the page number goes straight to the
 * fragment's loadPage.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import ro.bravatra.radio.unique.extensions.app.EndlessRecyclerOnScrollListener;

/**
 * Paging of a list screen: near the end of the list the fragment loads the next page.
 */
class FragmentScrollListener<T> extends EndlessRecyclerOnScrollListener<T> {

    private final BaseListFragment<T> fragment;

    FragmentScrollListener(BaseListFragment<T> fragment, LinearLayoutManager layoutManager, DataSource<T> source, View loadMore, int loadBefore) {
        // Every argument except the fragment goes unchanged to the base class.
        super(layoutManager, source, loadMore, loadBefore);
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(int currentPage) {
        try {
            // A failure is logged, not thrown, so a failing page load does not break the scroll
            // callback.
            fragment.loadPage(currentPage);
        } catch (Throwable e) {
            Logger.error("FragmentScrollListener", "onLoadMore", e);
        }
    }
}
