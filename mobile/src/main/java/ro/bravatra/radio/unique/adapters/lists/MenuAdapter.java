/*
 * Shows each drawer menu item by its displayTitle, with no second line. On a tap it reports that
 * row's MenuItem to the ItemSelectionListener. The lambda captures the item itself rather than a
 * position, so the listener gets the bound item even if the list has shifted since.
 */
package ro.bravatra.radio.unique.adapters.lists;

import android.content.Context;

import common.radio.library.core.callbacks.ItemSelectionListener;
import common.radio.library.core.model.entities.lists.MenuItem;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The drawer menu's rows: the shown title; a row opens its section.
 */
public class MenuAdapter extends ListRowAdapter<MenuItem> {

    private final ItemSelectionListener listener;

    public MenuAdapter(ItemSelectionListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, MenuItem item, int position) {
        row.bind(item.displayTitle, "");
        row.itemView.setOnClickListener(v -> listener.onItemSelected(item));
    }
}
