package shared.app.core.lib.data.paging;

import shared.app.core.lib.model.PageSource;

/**
 * Paging state of a list: the page last asked for and whether the last page has arrived.
 */
public class BasePageSource<T> implements PageSource<T> {

    private volatile int page;
    private volatile boolean lastPage;

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
