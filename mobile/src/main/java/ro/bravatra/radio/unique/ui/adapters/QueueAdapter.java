/*
 * Shows the media session's queue as ListItem rows and redraws them whenever setActiveItemId
 * changes the highlighted item. Each bind reads the item's MediaDescriptionCompat for the texts
 * and the media id, and the tap listener captures that media id.
 */
package ro.bravatra.radio.unique.ui.adapters;

import android.graphics.Typeface;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kit.radio.core.common.helpers.Logger;
import lib.app.core.radio.listeners.QueueItemListener;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The player's queue in the play bar: one row per queue item (title and subtitle), the playing one
 * in bold; a tap hands the item's media id to the listener.
 */
public class QueueAdapter extends RecyclerView.Adapter<ListItem> {

    private final QueueItemListener listener;
    private final List<MediaSessionCompat.QueueItem> items;
    private String activeItemId;

    public QueueAdapter(QueueItemListener listener, List<MediaSessionCompat.QueueItem> items, int queueMode, boolean live) {
        this.listener = listener;
        // The list is kept as given, not copied; a null list is taken as empty, giving zero rows.
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setActiveItemId(String activeItemId) {
        this.activeItemId = activeItemId;
        // All rows are rebound, since both the old and the new active item can be anywhere in the
        // list.
        notifyDataSetChanged();
    }

    @Override
    public ListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListItem.create(parent);
    }

    @Override
    public void onBindViewHolder(ListItem row, int position) {
        try {
            MediaDescriptionCompat description = items.get(position).getDescription();
            String mediaId = description.getMediaId();
            row.bind(String.valueOf(description.getTitle()), description.getSubtitle() != null ? description.getSubtitle().toString() : null);
            // A null media id never matches, so such an item stays normal even when activeItemId
            // is null too.
            row.title.setTypeface(null, mediaId != null && mediaId.equals(activeItemId) ? Typeface.BOLD : Typeface.NORMAL);
            row.play.setVisibility(android.view.View.GONE);
            row.image.setVisibility(android.view.View.GONE);
            // The id is captured at bind time, so a tap reports the item this row was last bound
            // to.
            row.itemView.setOnClickListener(v -> listener.onQueueItemSelected(mediaId));
        } catch (Throwable e) {
            Logger.error("QueueAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
