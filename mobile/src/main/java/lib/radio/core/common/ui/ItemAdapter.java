package lib.radio.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The strip of a home module: keeps the items a module hands it through setItems and binds each to
 * a ListItem row through bind.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ListItem> {

    protected ArrayList<T> items = new ArrayList<>();

    protected abstract void bind(ListItem row, T item, int position);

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

    @Override
    public ListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListItem.create(parent);
    }

    @Override
    public void onBindViewHolder(ListItem row, int position) {
        try {
            row.itemView.setOnClickListener(null);
            row.play.setVisibility(View.GONE);
            row.image.setVisibility(View.GONE);
            bind(row, items.get(position), position);
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
