package lib.radio.common.core.utils;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;

/**
 * Which setup panel is still owed: each one-time flag (SavedOneTimeVariables_*, true until the
 * panel is done) together with the data the panel needs.
 */
public final class ScreenState {

    private ScreenState() {
    }

    public static boolean needsLanguage(Context context) {
        return PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_language");
    }

    /** A station is still to be picked, out of more than one. */
    public static boolean hasNetworks(Context context) {
        try {
            return PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_stations")
                    && CacheManager.networksCache().getList().size() > 1;
        } catch (Throwable e) {
            Logger.error("ScreenState", "hasNetworks", e);
        }
        return false;
    }

    /** A stream of the selected station is still to be picked, out of more than one. */
    public static boolean hasStreams(Context context) {
        try {
            Station station = CacheClearer.selectedStation().get();
            return PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_stations_stream")
                    && station != null && station.streams.size() > 1;
        } catch (Throwable e) {
            Logger.error("ScreenState", "hasStreams", e);
        }
        return false;
    }

    public static boolean needsNotifications(Context context) {
        return PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_notificationSettings_restrict");
    }

    /** The unofficial notice is on and not yet acknowledged. */
    public static boolean hasUnofficial(Context context) {
        try {
            UnofficialConfig config = CacheClearer.unofficialCache().get();
            return PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_unofficial")
                    && config != null && config.enabled;
        } catch (Throwable e) {
            Logger.error("ScreenState", "hasUnofficial", e);
        }
        return false;
    }

    /** A station was picked anew: its stream is to be picked again. */
    public static void reset(Context context) {
        PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_stations_stream", true);
    }
}
