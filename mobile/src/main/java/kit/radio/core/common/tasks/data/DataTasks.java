package kit.radio.core.common.tasks.data;

import android.content.Context;

import org.json.JSONObject;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import app.radio.shared.core.tasks.config.StreamsLoadTask;
import kit.radio.core.common.entities.backend.dto.SetupData;
import kit.radio.core.common.helpers.PlaybackState;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * The loads that the start's data tasks share: the config (with the setup data) and the stations
 * with the current selection, stored as the config and streams tasks store them.
 */
final class DataTasks {

    private DataTasks() {
    }

    /** GET config: the config, its menu and modules, and the setup data. */
    static void loadConfig(Context context) throws Exception {
        JSONObject json = ContentApi.getObject(context, "config");
        ConfigLoadTask.saveConfig(json);
        AppUtils.setConfigDownloaded(context);
        CacheClearer.setupData().set(SetupData.fromJson(json.optJSONObject("Setup")));
    }

    /** GET stations: the network's stations; with no selection yet, the first station and stream. */
    static void loadStations(Context context) throws Exception {
        if (CacheClearer.selectedStation().get() == null) {
            StreamsLoadTask.saveStations(ContentApi.getArray(context, "stations"));
            if (!CacheManager.networksCache().getList().isEmpty()) {
                Station first = CacheManager.networksCache().getList().get(0);
                CacheClearer.selectedStation().set(first);
                if (!first.streams.isEmpty()) {
                    CacheClearer.selectedStream().set(first.streams.get(0));
                }
            }
        }
        // saved again with the selection: the streams info follows it
        StreamsLoadTask.saveStations(ContentApi.getArray(context, "stations"));
    }

    /** A load's end: success, or the failure with the online flag telling offline from server. */
    static void report(ResultCallback callback, Throwable error, boolean offline) {
        if (error == null) {
            PlaybackState.isOnline = true;
            callback.onResult(Boolean.TRUE, false);
        } else {
            PlaybackState.isOnline = !offline;
            callback.onError(error, false);
        }
    }
}
