package radiokit.core.common.base.data;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;

/**
 * What a filtered list screen hands its base: the adapter, the list of the chosen filter, the
 * filter choices, the stored choice and the title of the default entry.
 */
public interface FilterDataSource<T> {

    RecyclerView.Adapter getAdapter();

    DataSource<T> getDataSource();

    DataSource<FilterItem> getFilterOptions();

    int getSelectedId();

    void setSelectedId(int id);

    String getDefaultTitle();
}
