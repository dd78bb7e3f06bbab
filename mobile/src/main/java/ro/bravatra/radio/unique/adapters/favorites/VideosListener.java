/*
 * Lists favourite videos by title, with an empty second line. A tap on a row hands the whole
 * LiteVideo to the VideoClickListener given at construction. Unlike the podcast and show lists,
 * there is no play-all row and no play button.
 */
package ro.bravatra.radio.unique.adapters.favorites;

import lib.radio.shared.app.listeners.VideoClickListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The favourite videos: title; a row plays the video.
 */
public class VideosListener extends ListRowAdapter<LiteVideo> {

    private final VideoClickListener<LiteVideo> listener;

    public VideosListener(VideoClickListener<LiteVideo> listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, LiteVideo item, int position) {
        row.bind(item.title, "");
        row.itemView.setOnClickListener(v -> listener.onVideoClicked(item));
    }
}
