/*
 * Shows a list of DJs or schedule items, each with a title and a subtitle, and opens a details
 * activity when a row is tapped. The row content depends on each item's runtime type, while the
 * target screen depends only on the djs flag chosen by the caller. The nested RowHolder is also
 * used by CatchupAdapter.
 */
package ro.bravatra.radio.unique.lists.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.activities.details.DjDetailsActivity;
import ro.bravatra.radio.unique.activities.details.ScheduleDetailsActivity;

/**
 * The related items of a details screen: a DJ's shows (djs false) or a show's DJs (djs true). A
 * tap opens the item's own details screen.
 */
public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.RowHolder> {

    /**
     * Elements are expected to be LiteDjItem or LiteScheduleItem; the wildcard lets one adapter
     * take either list.
     */
    private final List<?> items;
    /**
     * Chooses the screen that a tap opens: true opens DjDetailsActivity and false opens
     * ScheduleDetailsActivity.
     */
    private final boolean djs;

    public RelatedAdapter(List<?> items, boolean djs) {
        this.items = items;
        this.djs = djs;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.details_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        try {
            Object item = items.get(position);
            long id;
            // A DJ row shows the name with the show as its subtitle.
            if (item instanceof LiteDjItem) {
                id = ((LiteDjItem) item).id;
                holder.title.setText(((LiteDjItem) item).name);
                holder.subtitle.setText(((LiteDjItem) item).show);
            } else {
                id = ((LiteScheduleItem) item).id;
                holder.title.setText(((LiteScheduleItem) item).title);
                holder.subtitle.setText(((LiteScheduleItem) item).dj);
            }
            // Picked from the flag, not the item type, so the flag and the list contents must
            // agree for the id to reach the right screen.
            Class<?> screen = djs ? DjDetailsActivity.class : ScheduleDetailsActivity.class;
            // Passes the item id as "ID" and -1 as the long "SECONDARY_ID"; the lambda captures id
            // and screen, so a recycled row gets a fresh listener on every bind.
            holder.itemView.setOnClickListener(view -> view.getContext().startActivity(
                    new Intent(view.getContext(), screen).putExtra("ID", id).putExtra("SECONDARY_ID", -1L)));
        } catch (Throwable e) {
            Logger.error("RelatedAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the two text views found in details_row; package-visible so CatchupAdapter can share
     * it.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.rowTitle);
            subtitle = view.findViewById(R.id.rowSubtitle);
        }
    }
}
