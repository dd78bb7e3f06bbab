package ro.bravatra.radio.unique.ui.adapters;

import lib.radio.base.common.listeners.ItemListener;
import lib.radio.base.common.listeners.OpenItemListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The videos: title; a row plays the video.
 */
public class VideosAdapter extends ListRowAdapter<LiteVideo> {

    private final OpenItemListener<LiteVideo> opener;

    public <L extends ItemListener<LiteVideo> & OpenItemListener<LiteVideo>> VideosAdapter(L listener) {
        this.opener = listener;
    }

    @Override
    protected void bind(ListItem row, LiteVideo item, int position) {
        row.bind(item.title, "");
        row.itemView.setOnClickListener(v -> opener.openItem(item));
    }
}
