/*
 * Binds catch-up episodes into the shared details row and selects the row whose id equals
 * playingId. On a tap the listener decides whether playback started; only a true result moves the
 * selection to that episode and rebinds every row. Rows reuse RelatedAdapter's holder and layout.
 */
package ro.bravatra.radio.unique.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.listeners.OnItemClickListener;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;

/**
 * The catch-up episodes of a podcast or show: title and date, the one playing marked. A tap goes to
 * the listener, which plays the episode; when it did, the row becomes the one marked.
 */
public class CatchupAdapter extends RecyclerView.Adapter<RelatedAdapter.RowHolder> {

    private final ArrayList<CatchupEpisode> episodes;
    private final OnItemClickListener listener;
    /**
     * The id of the selected episode; it changes only after a click the listener accepted, and it
     * starts as the constructor value.
     */
    private long playingId;

    public CatchupAdapter(ArrayList<CatchupEpisode> episodes, OnItemClickListener listener, long playingId) {
        this.episodes = episodes;
        this.listener = listener;
        this.playingId = playingId;
    }

    @NonNull
    @Override
    public RelatedAdapter.RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same details_row layout as RelatedAdapter, which is why its RowHolder type is reused
        // here.
        return new RelatedAdapter.RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.details_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedAdapter.RowHolder holder, int position) {
        try {
            CatchupEpisode episode = episodes.get(position);
            holder.title.setText(episode.title);
            holder.subtitle.setText(episode.date);
            // setSelected drives the row's selected-state visuals; it must be set on every bind
            // because recycled rows keep their old state.
            holder.itemView.setSelected(episode.id == playingId);
            holder.itemView.setOnClickListener(view -> {
                // A null listener or a false return leaves playingId unchanged, so a failed play
                // does not move the mark.
                if (listener != null && listener.onItemClick(episode)) {
                    playingId = episode.id;
                    // Every row is rebound, because both the old and the new playing row need
                    // their selected state redrawn.
                    notifyDataSetChanged();
                }
            });
        } catch (Throwable e) {
            Logger.error("CatchupAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return episodes != null ? episodes.size() : 0;
    }
}
