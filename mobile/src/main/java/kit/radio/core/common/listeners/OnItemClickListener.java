package kit.radio.core.common.listeners;

import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;

/**
 * A tap on a row: a catch-up episode of the details screens, or a station of the setup screen's
 * lists. Each host implements the one it shows.
 */
public interface OnItemClickListener {

    /** True when the tap was handled. */
    default boolean onItemClick(CatchupEpisode episode) {
        return false;
    }

    /** The station at this position of the stations list was picked. */
    default void setUpStation(int position) {
    }
}
