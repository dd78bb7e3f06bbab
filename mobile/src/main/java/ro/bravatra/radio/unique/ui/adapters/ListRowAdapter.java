/*
 * Shared RecyclerView adapter for the list screens: it holds the items, makes every row a
 * ListItem, resets each row before handing it to the subclass's bind, and takes new lists through
 * the ListAdapterHelper calls.
 */
package ro.bravatra.radio.unique.ui.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import radiokit.core.common.base.data.ListAdapterHelper;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The rows of a list screen: keeps the list its base hands it, and binds each item to a ListItem
 * row through bind.
 */
public abstract class ListRowAdapter<T> extends RecyclerView.Adapter<ListItem> implements ListAdapterHelper<T> {

    protected ArrayList<T> items = new ArrayList<>();

    protected abstract void bind(ListItem row, T item, int position);

    @Override
    public ListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListItem.create(parent);
    }

    @Override
    public void onBindViewHolder(ListItem row, int position) {
        try {
            // Rows are recycled, so the click listener, play button and image are reset first; a
            // subclass that sets none of them leaves them cleared rather than showing a previous
            // item's.
            row.itemView.setOnClickListener(null);
            row.play.setVisibility(android.view.View.GONE);
            row.image.setVisibility(android.view.View.GONE);
            bind(row, items.get(position), position);
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A targeted update ("update") shows at once; a new list fades in.
     */
    @Override
    public boolean refreshItems(ArrayList<T> newItems, String updateTitle, long updateId, boolean notifyInserted) {
        // The list is copied, so later edits to the caller's list do not show until the next
        // refresh.
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
        notifyDataSetChanged();
        return "update".equals(updateTitle);
    }

    @Override
    public void addItems(ArrayList<T> newItems) {
        // Swaps the list without any notify call; the rows change on screen only after
        // notifyInserted or another notify.
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
    }

    @Override
    public void notifyInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }
}
