package ro.bravatra.radio.unique.ui.adapters;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.base.common.listeners.PositionListener;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.activities.details.TrackDetailsActivity;
import ro.bravatra.radio.unique.ui.holders.ListItem;

/**
 * The played tracks: artist - song and the hour played; a song's row opens its details (ads and
 * pauses open nothing).
 */
public class TracksAdapter extends ListRowAdapter<RadioTrackLite> {

    public TracksAdapter(Context context, PositionListener listener) {
    }

    @Override
    protected void bind(ListItem row, RadioTrackLite item, int position) {
        bindTrack(row, item);
    }

    /** A track's row, here and on the home screen. */
    public static void bindTrack(ListItem row, RadioTrackLite item) {
        row.bind(item.getDisplayName(), item.datePlayed != null ? AppUtils.formatTime("HH:mm", item.datePlayed) : "");
        if (!item.isPub && !item.isPause) {
            row.itemView.setOnClickListener(v -> AppUtils.startDetailsActivity(v.getContext(), TrackDetailsActivity.class, item.playlistId, item.trackId));
        }
    }
}
