package ro.bravatra.radio.unique.adapters.stations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.listeners.OnItemClickListener;
import ro.bravatra.radio.impuls.R;

/**
 * The network's stations as the cards of the setup screen's carousel (a station picture and its
 * name); a tap picks the station by its position.
 */
public class StationCarouselAdapter extends RecyclerView.Adapter<StationCarouselAdapter.Holder> {

    private final OnItemClickListener listener;

    public StationCarouselAdapter(OnItemClickListener listener) {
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            holder.name.setText(StationListAdapter.stations().get(position).name);
            holder.itemView.setOnClickListener(view -> listener.setUpStation(holder.getAdapterPosition()));
        } catch (Throwable e) {
            Logger.error("StationCarouselAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return StationListAdapter.stations().size();
    }
}
