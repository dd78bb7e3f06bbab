package ro.bravatra.radio.unique.ui.adapters;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.listeners.FilterableList;
import lib.radio.app.core.listeners.ItemSelectListener;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The podcasts: title and category; a row opens the podcast's details, its play button plays it.
 */
public class PodcastsAdapter extends ListRowAdapter<LitePodcast> {

    private final ItemSelectListener listener;

    public <L extends FilterableList<LitePodcast> & ItemSelectListener> PodcastsAdapter(L listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, LitePodcast item, int position) {
        bindPodcast(row, item);
        row.play.setOnClickListener(v -> listener.onItemPlaySelected(item));
    }

    /** A podcast's row, here and on the home screen: the row opens its details; its play button shows. */
    public static void bindPodcast(ListItem row, LitePodcast item) {
        row.bind(item.title, item.category);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), PodcastDetailsActivity.class, item.id, item.providerId));
        row.play.setVisibility(android.view.View.VISIBLE);
    }
}
