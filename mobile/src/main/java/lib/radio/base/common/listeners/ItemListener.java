/*
 * Each default method maps one FilterDataSource call onto a method under the screens' own names.
 * An implementer therefore writes only the five abstract methods, and the filter source works from
 * them.
 */
package lib.radio.base.common.listeners;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import radiokit.core.common.base.data.FilterDataSource;

/**
 * A filter source under the schedule and videos screens' names.
 */
public interface ItemListener<T> extends FilterDataSource<T> {

    RecyclerView.Adapter createAdapter();

    DataSource<FilterItem> createExtraDataSource();

    void saveCurrentFragment(int filter);

    int getCurrentFragment();

    String getFilterTitle();

    default RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    default DataSource<FilterItem> getFilterOptions() {
        return createExtraDataSource();
    }

    /**
     * The selected filter id and the saved current fragment are one value: setSelectedId stores
     * what getSelectedId later reads.
     */
    default int getSelectedId() {
        return getCurrentFragment();
    }

    default void setSelectedId(int id) {
        saveCurrentFragment(id);
    }

    default String getDefaultTitle() {
        return getFilterTitle();
    }
}
