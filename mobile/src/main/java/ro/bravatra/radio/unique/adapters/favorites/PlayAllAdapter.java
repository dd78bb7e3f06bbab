package ro.bravatra.radio.unique.adapters.favorites;

import android.view.View;

import lib.radio.shared.app.listeners.TabSelectionListener;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * A favourites tab's rows under a "play all" row: that row selects id 0, a row's play button its
 * item's id.
 */
abstract class PlayAllAdapter<T> extends ListRowAdapter<T> {

    protected final TabSelectionListener listener;

    PlayAllAdapter(TabSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public void onBindViewHolder(ListItem row, int position) {
        if (position > 0) {
            super.onBindViewHolder(row, position - 1);
            return;
        }
        row.image.setVisibility(View.GONE);
        row.bind(row.itemView.getContext().getString(R.string.favorites_play_all), "");
        row.play.setVisibility(View.VISIBLE);
        row.play.setOnClickListener(v -> listener.onTabSelected(0));
        row.itemView.setOnClickListener(v -> listener.onTabSelected(0));
    }

    @Override
    public void notifyInserted(int positionStart, int itemCount) {
        notifyDataSetChanged();
    }

    /** The row plays its item: the play button selects the item's id. */
    protected void bindPlay(ListItem row, long id) {
        row.play.setVisibility(View.VISIBLE);
        row.play.setOnClickListener(v -> listener.onTabSelected((int) id));
    }
}
