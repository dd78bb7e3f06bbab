/*
 * Lists one station's streams by name, reading station.streams afresh on each count and bind. A
 * tap reports the row's adapter position to setUpStream, always with false as the second argument.
 * The row layout is the same list item the station list uses, with the name in R.id.itemName.
 */
package ro.bravatra.radio.unique.adapters.streams;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.listeners.OnItemSelectedListener;
import ro.bravatra.radio.impuls.R;

/**
 * The streams of one station as a list of names; a tap picks the stream by its position. With no
 * station the list is empty.
 */
public class StreamListAdapter extends RecyclerView.Adapter<StreamListAdapter.Holder> {

    private final Station station;
    private final OnItemSelectedListener listener;

    public StreamListAdapter(Station station, OnItemSelectedListener listener) {
        this.station = station;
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            holder.name.setText(station.streams.get(position).name);
            // The position is read when the row is tapped, so a row that has moved since binding
            // reports where it is now. It is -1 (NO_POSITION) while a change is pending.
            holder.itemView.setOnClickListener(view -> listener.setUpStream(holder.getAdapterPosition(), false));
        } catch (Throwable e) {
            Logger.error("StreamListAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        // Returning zero rows for a null station means onBindViewHolder is never called, so the
        // station needs no null check there.
        return station != null ? station.streams.size() : 0;
    }
}
