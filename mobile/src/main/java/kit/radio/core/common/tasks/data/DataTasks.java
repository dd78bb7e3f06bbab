package kit.radio.core.common.tasks.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import common.radio.library.core.model.entities.lists.MenuItem;
import common.radio.library.core.model.entities.lists.StreamsInfo;
import kit.radio.core.common.entities.backend.dto.SetupData;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.common.core.models.config.station.ItemConfig;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.shared.app.model.config.settings.AppConfig;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * The loads that the start's data tasks share: the config (with the setup data, the notice and
 * the enabled sections), the stations with the current selection, and the drawer menu.
 */
final class DataTasks {

    private DataTasks() {
    }

    /** GET config: the config, the setup data, the unofficial notice and the enabled modules. */
    static void loadConfig(Context context) throws Exception {
        JSONObject json = ContentApi.getObject(context, "config");
        CacheClearer.getHomeCache().set(AppConfig.fromJson(json));
        CacheClearer.setupData().set(SetupData.fromJson(json.optJSONObject("Setup")));
        CacheClearer.unofficialCache().set(UnofficialConfig.fromJson(json.optJSONObject("Unofficial")));
        ArrayList<ItemConfig> items = new ArrayList<>();
        for (JSONObject section : enabledSections(json)) {
            items.add(ItemConfig.fromJson(section));
        }
        CacheManager.itemsCache().setItems(items);
    }

    /** GET stations: the network's stations; the selection stays, or becomes the first ones. */
    static void loadStations(Context context) throws Exception {
        JSONArray json = ContentApi.getArray(context, "stations");
        ArrayList<Station> stations = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            Station station = Station.fromJson(json.optJSONObject(i));
            if (station != null) {
                stations.add(station);
            }
        }
        CacheManager.networksCache().setItems(stations);
        Station selected = CacheClearer.selectedStation().get();
        Station current = null;
        for (Station station : stations) {
            if (selected != null && station.id == selected.id) {
                current = station;
            }
        }
        if (current == null && !stations.isEmpty()) {
            current = stations.get(0);
        }
        CacheClearer.selectedStation().set(current);
        StationStream stream = CacheClearer.selectedStream().get();
        boolean found = false;
        for (int i = 0; current != null && stream != null && i < current.streams.size(); i++) {
            found |= current.streams.get(i).id == stream.id;
        }
        if (!found) {
            CacheClearer.selectedStream().set(current != null && !current.streams.isEmpty() ? current.streams.get(0) : null);
        }
    }

    /** The drawer menu (the config's enabled sections) and the selected station's streams label. */
    static void loadMenu(Context context) throws Exception {
        JSONObject json = ContentApi.getObject(context, "config");
        ArrayList<MenuItem> menu = new ArrayList<>();
        for (JSONObject section : enabledSections(json)) {
            menu.add(MenuItem.fromJson(section));
        }
        Station station = CacheClearer.selectedStation().get();
        StationStream stream = CacheClearer.selectedStream().get();
        StreamsInfo info = new StreamsInfo();
        info.count = station != null ? station.streams.size() : 0;
        info.label = stream != null ? stream.name : "";
        CacheClearer.getStreamsInfo().set(info);
        CacheManager.getMenu().setItems(menu);
    }

    private static ArrayList<JSONObject> enabledSections(JSONObject config) {
        ArrayList<JSONObject> sections = new ArrayList<>();
        JSONArray array = config.optJSONArray("Sections");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject section = array.optJSONObject(i);
            if (section != null && section.optBoolean("Enabled", true)) {
                sections.add(section);
            }
        }
        return sections;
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
