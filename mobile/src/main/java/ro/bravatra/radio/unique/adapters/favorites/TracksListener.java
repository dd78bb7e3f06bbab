package ro.bravatra.radio.unique.adapters.favorites;

import android.content.res.Resources;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.listeners.TabSelectionListener;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.activities.details.TrackDetailsActivity;
import ro.bravatra.radio.unique.ui.adapters.ListRowAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The favourite tracks: artist - song; a row opens the track's details. No "play all" row: a
 * favourite track carries no audio.
 */
public class TracksListener extends ListRowAdapter<RadioTrackLite> {

    public TracksListener(Resources resources, TabSelectionListener listener) {
    }

    @Override
    protected void bind(ListItem row, RadioTrackLite item, int position) {
        row.bind(item.getDisplayName(), "");
        row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), TrackDetailsActivity.class, item.playlistId, item.trackId));
    }
}
