package kit.radio.base.core.tasks.favorites;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import common.radio.app.core.helpers.DeviceInfo;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;

/**
 * Until the list loaders join: the device's favourite podcasts into their source.
 */
public class LoadFavoritePodcastsTask extends LoadTask<ArrayList<LitePodcast>> {

    private final DataSource<LitePodcast> source;
    private final ListCallback<LitePodcast> callback;

    public LoadFavoritePodcastsTask(Context context, DataSource<LitePodcast> source, ListCallback<LitePodcast> callback, boolean force) {
        super(context);
        this.source = source;
        this.callback = callback;
    }

    @Override
    protected ArrayList<LitePodcast> load() throws Exception {
        JSONArray items = ContentApi.getObject(context, "favorites/podcasts?DeviceID=" + new DeviceInfo().getDeviceId(context)).getJSONArray("Items");
        ArrayList<LitePodcast> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(LitePodcast.fromJson(items.getJSONObject(i)));
        }
        source.setItems(list);
        return list;
    }

    @Override
    protected void onResult(ArrayList<LitePodcast> result) {
        callback.onDataLoaded(result, false);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        callback.onDataLoaded(new ArrayList<>(), offline);
    }
}
