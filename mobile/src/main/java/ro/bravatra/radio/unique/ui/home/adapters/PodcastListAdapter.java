package ro.bravatra.radio.unique.ui.home.adapters;

import android.view.View;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.ui.ItemAdapter;
import lib.radio.core.common.ui.MusicProviderListener;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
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
        row.bind(item.title, item.category);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(),
                "ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity", item.id, item.providerId));
        row.play.setVisibility(View.VISIBLE);
        row.play.setOnClickListener(v -> listener.onMusicProviderUpdate((int) item.id));
    }
}
