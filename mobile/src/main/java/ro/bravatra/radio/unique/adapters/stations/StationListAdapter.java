/*
 * Shows the stations of CacheManager.networksCache() by name. The cache is read afresh on every
 * count and bind instead of being copied, so the list reflects what the cache holds when the
 * RecyclerView asks. Subclasses change only the row layout through itemLayout, as the carousel
 * does. A tap reports the row's current adapter position to setUpStation.
 */
package ro.bravatra.radio.unique.adapters.stations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.listeners.OnItemClickListener;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;

/**
 * The network's stations (CacheManager.networksCache) as a vertical list of names; a tap picks the
 * station by its position.
 */
public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.Holder> {

    private final OnItemClickListener listener;

    public StationListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.itemName);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(itemLayout(), parent, false));
    }

    /** The layout of one station, with its name in R.id.itemName. */
    protected int itemLayout() {
        return R.layout.welcome_list_item;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            holder.name.setText(stations().get(position).name);
            // getAdapterPosition is read at tap time, not the position bound here, so a row that
            // has moved reports its current index. While a change is pending it returns
            // RecyclerView.NO_POSITION (-1).
            holder.itemView.setOnClickListener(view -> listener.setUpStation(holder.getAdapterPosition()));
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return stations().size();
    }

    static List<Station> stations() {
        // Count and bind both call this, so they agree only while the cache's list does not change
        // between them.
        return CacheManager.networksCache().getList();
    }
}
