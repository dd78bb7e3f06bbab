/*
 * Detects when a linear list is scrolled near its end and asks a subclass to load the next page of
 * a paging source. onScrolled advances the source's page number, sets a loading flag and shows an
 * optional indicator. hideLoad must be called after each load, because it is what clears that
 * flag; until then no further page is requested.
 */
package ro.bravatra.radio.unique.extensions.app;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.app.core.lib.data.paging.BasePageSource;
import shared.app.core.lib.model.PageSource;

public abstract class EndlessRecyclerOnScrollListener<T> extends RecyclerView.OnScrollListener {

    public static final String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int loadBefore = 3; //load next page when there are 3 items remaining on the page.
    private int previousTotal = 0;
    private boolean loading = false;
    /**
     * Stays false until the first onScrolled call, which is ignored; setInstance sets it back to
     * false.
     */
    private boolean firstTime = false;

    private final LinearLayoutManager mLinearLayoutManager;
    private final View loadMore;
    private PageSource<T> instance;

    protected EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, PageSource<T> instance, View loadMore, int loadBefore) {
        super();
        this.loadBefore = loadBefore;
        this.mLinearLayoutManager = layoutManager;
        this.loadMore = loadMore;
        // The instance must be a non-null BasePageSource, because the next statement casts it and
        // resets it to page 0.
        this.instance = instance;

        ((BasePageSource)instance).setPage(0);

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (!firstTime) {
            firstTime = true;
            return;
        }

        if (loading) {
            previousTotal = totalItemCount;
            return;
        }

        // A load starts when the items left beyond the visible ones number no more than
        // firstVisibleItem + loadBefore; for example, with 20 items in total, 5 visible, the first
        // at 12 and loadBefore 3, 15 <= 15 triggers it.
        if (totalItemCount - visibleItemCount <= firstVisibleItem + loadBefore) {

            if (instance != null && !((BasePageSource)instance).isLastPage()) {
                int nextPage = ((BasePageSource)instance).getPage() + 1;
                ((BasePageSource)instance).setPage(nextPage);

                loading = true;
                if (loadMore != null) {
                    loadMore.setVisibility(View.VISIBLE);
                }
                onLoadMore(nextPage);
            }
        }

    }

    public void hideLoad() {
        if (loadMore != null) {
            loadMore.setVisibility(View.GONE);
        }
        loading = false;
        previousTotal = mLinearLayoutManager.getItemCount();
    }

    public abstract void onLoadMore(int currentPage);

    /**
     * Swaps the source, restarts it at page 0 and clears the loading state, so the next scroll
     * event is again ignored.
     */
    public void setInstance(PageSource instance) {
        this.instance = instance;

        if (instance != null) {
            ((BasePageSource)instance).setPage(0);
        }

        previousTotal = 0;
        loading = false;
        firstTime = false;
    }
}
