package ro.bravatra.radio.unique.ui.home.adapters;

import lib.radio.core.common.ui.ItemAdapter;
import lib.radio.core.common.ui.MusicProviderListener;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.ui.adapters.PodcastsAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The latest podcasts on the home screen: a row opens the podcast's details, its play button plays
 * the home list from it.
 */
public class PodcastListAdapter extends ItemAdapter<LitePodcast> {

    private final MusicProviderListener listener;

    public PodcastListAdapter(MusicProviderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(ListItem row, LitePodcast item, int position) {
        PodcastsAdapter.bindPodcast(row, item);
        row.play.setOnClickListener(v -> listener.onMusicProviderUpdate((int) item.id));
    }
}
