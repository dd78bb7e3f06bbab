/*
 * Adds abstract filter hooks (adapter, filter options, saved filter id, title) to
 * FilterDataSource, and gives each a second name through a default method that only delegates, so
 * implementers write just the abstract ones.
 */
package lib.radio.app.core.listeners;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import radiokit.core.common.base.data.FilterDataSource;

/**
 * A filter source under the news and podcasts screens' names.
 */
public interface FilterableList<T> extends FilterDataSource<T> {

    RecyclerView.Adapter createAdapter();

    DataSource<FilterItem> getSecondaryDataSource();

    void saveCurrentFilter(int filterId);

    int getCurrentFilter();

    String getFilterTitle();

    /**
     * Returns whatever createAdapter gives on each call; nothing is kept here between calls.
     */
    default RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    default DataSource<FilterItem> getFilterOptions() {
        return getSecondaryDataSource();
    }

    default int getSelectedId() {
        return getCurrentFilter();
    }

    /**
     * Writes through saveCurrentFilter, so getSelectedId reads back whatever the implementation
     * stored.
     */
    default void setSelectedId(int id) {
        saveCurrentFilter(id);
    }

    default String getDefaultTitle() {
        return getFilterTitle();
    }
}
