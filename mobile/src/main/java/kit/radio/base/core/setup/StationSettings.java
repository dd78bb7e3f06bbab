package kit.radio.base.core.setup;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;

/**
 * The station choice as the playback service sees it: whether it changed since the last check,
 * the podcast list chosen, and the setup and main screens.
 */
public final class StationSettings {

    private StationSettings() {
    }

    /**
     * True once for each new station choice (the id last seen is kept in the settings).
     */
    public static boolean isStationChanged(Context context) {
        try {
            Station station = CacheClearer.selectedStation().get();
            int id = station != null ? station.id : 0;
            if (id != PreferenceUtils.getInt(context, "player_station_id", 0)) {
                PreferenceUtils.putInt(context, "player_station_id", id);
                return true;
            }
        } catch (Throwable e) {
            Logger.error("StationSettings", "isStationChanged", e);
        }
        return false;
    }

    // The podcast list open in the podcasts screen (its filter), -1 for all.
    public static long getSelectedListId(Context context) {
        return AppUtils.getPodcastsFilter(context);
    }

    public static void startSetup(Context context, long id, boolean autoPlay) {
        AppUtils.startSetup(context, id, autoPlay);
    }

    public static Class<?> getMainActivityClass(Context context) {
        return AppUtils.getMainActivityClass(context);
    }
}
