package app.radio.shared.core.tasks.config;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import common.radio.library.core.model.entities.lists.StreamsInfo;
import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ListLoadTask;
import lib.radio.core.common.network.LoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * Loads the stations with their streams from the content server into the stations cache, then
 * tells the menu and the contact screen. Without force cached stations are kept.
 */
public class StreamsLoadTask extends LoadTask<Boolean> {

    private final boolean force;

    public StreamsLoadTask(Context context, boolean force) {
        super(context);
        this.force = force;
    }

    @Override
    protected Boolean load() throws Exception {
        if (!force && !CacheManager.getStationsCache().getItems().isEmpty()) {
            return false;
        }
        saveStations(ContentApi.getArray(context, "stations"));
        return true;
    }

    @Override
    protected void onResult(Boolean loaded) {
        BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.fragment.update.stations.list");
        BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.menu.update.finish");
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("StreamsLoadTask", offline ? "load offline" : "load", error);
    }

    /**
     * Keeps the stations, replaces the selected station and stream by their new versions (same
     * ids), makes the selected station the stations cache's current one (the station the contact
     * screen shows) and updates the streams info (the selected station's stream count, the
     * selected stream's name).
     */
    public static void saveStations(JSONArray json) {
        try {
            ArrayList<Station> stations = ListLoadTask.parseAll(json, Station::fromJson);
            CacheManager.getStationsCache().setItems(stations);
            Station selected = CacheClearer.selectedStation().get();
            StationStream stream = CacheClearer.selectedStream().get();
            for (Station station : stations) {
                if (selected != null && station.id == selected.id) {
                    CacheClearer.selectedStation().set(station);
                    CacheManager.getStationsCache().setCurrent(station);
                    StreamsInfo info = new StreamsInfo();
                    info.count = station.streams.size();
                    for (StationStream item : station.streams) {
                        if (stream != null && item.id == stream.id) {
                            CacheClearer.selectedStream().set(item);
                            info.label = item.name;
                        }
                    }
                    CacheClearer.getStreamsInfo().set(info);
                }
            }
        } catch (Throwable e) {
            Logger.error("StreamsLoadTask", "saveStations", e);
        }
    }
}
