package kit.radio.base.core.tasks.favorites;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

import common.radio.app.core.helpers.DeviceInfo;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;

/**
 * Until the list loaders join: the device's favourite schedule into their source.
 */
public class LoadFavoriteSchedulesTask extends LoadTask<ArrayList<LiteScheduleItem>> {

    private final DataSource<LiteScheduleItem> source;
    private final ListCallback<LiteScheduleItem> callback;

    public LoadFavoriteSchedulesTask(Context context, DataSource<LiteScheduleItem> source, ListCallback<LiteScheduleItem> callback, boolean force) {
        super(context);
        this.source = source;
        this.callback = callback;
    }

    @Override
    protected ArrayList<LiteScheduleItem> load() throws Exception {
        JSONArray items = ContentApi.getObject(context, "favorites/schedule?DeviceID=" + new DeviceInfo().getDeviceId(context)).getJSONArray("Items");
        ArrayList<LiteScheduleItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(LiteScheduleItem.fromJson(items.getJSONObject(i)));
        }
        source.setItems(list);
        return list;
    }

    @Override
    protected void onResult(ArrayList<LiteScheduleItem> result) {
        callback.onDataLoaded(result, false);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        callback.onDataLoaded(new ArrayList<>(), offline);
    }
}
