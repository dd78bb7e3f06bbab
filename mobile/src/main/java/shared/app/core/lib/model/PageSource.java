package shared.app.core.lib.model;

/**
 * A list that loads page by page. Pages count from 0, the first page, as
 * EndlessRecyclerOnScrollListener asks for them.
 */
public interface PageSource<T> {

    int getPage();

    void setPage(int page);

    boolean isLastPage();
}
