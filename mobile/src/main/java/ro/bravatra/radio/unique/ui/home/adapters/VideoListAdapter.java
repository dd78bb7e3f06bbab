/*
 * Fills each home-screen video row with the video's title and no subtitle, and hands the tapped
 * video to the listener given at construction.
 */
package ro.bravatra.radio.unique.ui.home.adapters;

import lib.radio.core.common.ui.ItemAdapter;
import lib.radio.core.common.ui.OnVideoSelectedListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The latest videos on the home screen: a row plays the video.
 */
public class VideoListAdapter extends ItemAdapter<LiteVideo> {

    private final OnVideoSelectedListener<LiteVideo> listener;

    public VideoListAdapter(OnVideoSelectedListener<LiteVideo> listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, LiteVideo item, int position) {
        // The empty subtitle makes ListItem.bind hide that line.
        row.bind(item.title, "");
        row.itemView.setOnClickListener(v -> listener.onVideoSelected(item));
    }
}
