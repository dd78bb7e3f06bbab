package ro.bravatra.radio.unique.ui.home.adapters;

import lib.radio.core.common.ui.ItemAdapter;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.ui.adapters.TracksAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The latest tracks on the home screen: artist - song and the hour played; a song opens its
 * details (ads and pauses open nothing).
 */
public class TrackListAdapter extends ItemAdapter<RadioTrackLite> {

    public TrackListAdapter(int columns) {
    }

    @Override
    protected void bind(ListItem row, RadioTrackLite item, int position) {
        TracksAdapter.bindTrack(row, item);
    }
}
