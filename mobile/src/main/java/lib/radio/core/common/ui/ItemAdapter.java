package lib.radio.core.common.ui;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;

/**
 * The strip of a home module: keeps the items a module hands it through setItems and binds each to
 * a ListItem row as the list screens do.
 */
public abstract class ItemAdapter<T> extends ListRowAdapter<T> {

    /**
     * Mode "image" with no overwrite only redraws the rows (new images); otherwise the list is
     * replaced when overwrite is asked or nothing is shown yet.
     */
    public void setItems(ArrayList<T> newItems, String mode, int columnCount, boolean overwrite) {
        try {
            if (overwrite || items.isEmpty() || !"image".equals(mode)) {
                items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
            }
            notifyDataSetChanged();
        } catch (Throwable e) {
            Logger.error("ItemAdapter", "setItems", e);
        }
    }

    public boolean hasContent() {
        return !items.isEmpty();
    }
}
