/*
 * Binds each favourite podcast row of the play-all list. The title and category fill the two
 * texts. A tap on the row opens PodcastDetailsActivity with the podcast id and the provider id.
 * The play button selects the podcast's id through the shared tab listener, and id 0 stays with
 * the play-all row above.
 */
package ro.bravatra.radio.unique.adapters.favorites;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.listeners.TabSelectionListener;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.activities.details.PodcastDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The favourite podcasts: title and category; a row opens the podcast's details, its play button
 * plays it.
 */
public class PodcastsListener extends PlayAllAdapter<LitePodcast> {

    public PodcastsListener(TabSelectionListener listener) {
        super(listener);
    }

    @Override
    protected void bind(ListItem row, LitePodcast item, int position) {
        row.bind(item.title, item.category);
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), PodcastDetailsActivity.class, item.id, item.providerId));
        bindPlay(row, item.id);
    }
}
