/*
 * Gives FilterDataSource-style methods under other names. Each default method forwards to one
 * abstract method, so an implementer only writes createAdapter, getSecondaryDataSource,
 * saveCurrentIndex, getCurrentIndex and getAllFilterLabel.
 */
package common.radio.library.core.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import radiokit.core.common.base.data.FilterDataSource;

/**
 * A filter source under the DJs screen's names.
 */
public interface DataCallbacks<T> extends FilterDataSource<T> {

    RecyclerView.Adapter createAdapter();

    DataSource<FilterItem> getSecondaryDataSource();

    void saveCurrentIndex(int value);

    int getCurrentIndex();

    String getAllFilterLabel();

    /**
     * Calls createAdapter every time, so each call builds a new adapter unless the implementer
     * caches one.
     */
    default RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    default DataSource<FilterItem> getFilterOptions() {
        return getSecondaryDataSource();
    }

    /**
     * The selected id and the current index are the same stored value.
     */
    default int getSelectedId() {
        return getCurrentIndex();
    }

    default void setSelectedId(int id) {
        saveCurrentIndex(id);
    }

    default String getDefaultTitle() {
        return getAllFilterLabel();
    }
}
