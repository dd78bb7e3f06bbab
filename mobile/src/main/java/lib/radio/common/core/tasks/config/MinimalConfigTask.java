package lib.radio.common.core.tasks.config;

import android.content.Context;

import app.radio.shared.core.tasks.config.ConfigLoadTask;
import app.radio.shared.core.tasks.config.StreamsLoadTask;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * Loads what playing needs, the config and the stations with their streams, from the content
 * server into the caches. The callback gets true, or the error (ContentApi.isOffline tells when
 * the server was out of reach).
 */
public class MinimalConfigTask extends LoadTask<Boolean> {

    private final ResultCallback callback;

    public MinimalConfigTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected Boolean load() throws Exception {
        ConfigLoadTask.saveConfig(ContentApi.getObject(context, "config"));
        AppUtils.setConfigDownloaded(context);
        StreamsLoadTask.saveStations(ContentApi.getArray(context, "stations"));
        return true;
    }

    @Override
    protected void onResult(Boolean loaded) {
        try {
            if (callback != null) {
                callback.onResult(loaded, false);
            }
        } catch (Throwable e) {
            Logger.error("MinimalConfigTask", "onResult", e);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        try {
            Logger.error("MinimalConfigTask", offline ? "load offline" : "load", error);
            if (callback != null) {
                callback.onError(error, false);
            }
        } catch (Throwable e) {
            Logger.error("MinimalConfigTask", "onFailure", e);
        }
    }
}
