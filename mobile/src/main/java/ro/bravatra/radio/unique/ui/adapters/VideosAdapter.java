/*
 * Binds video items to list rows, with only a title and an empty second line.
 */
package ro.bravatra.radio.unique.ui.adapters;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.listeners.ItemSelectListener;
import lib.radio.base.common.listeners.ItemListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.activities.details.VideoDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The videos: title; a row opens the video's details, its play button plays it.
 */
public class VideosAdapter extends ListRowAdapter<LiteVideo> {

    private final ItemSelectListener listener;

    /**
     * The bound makes the caller be both an ItemListener of videos and an ItemSelectListener, but
     * only the ItemSelectListener side is kept.
     */
    public <L extends ItemListener<LiteVideo> & ItemSelectListener> VideosAdapter(L listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, LiteVideo item, int position) {
        row.bind(item.title, "");
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), VideoDetailsActivity.class, item.id, -1));
        // The base adapter hides play before every bind, so it is shown again here each time.
        row.play.setVisibility(android.view.View.VISIBLE);
        row.play.setOnClickListener(v -> listener.onItemPlaySelected(item));
    }
}
