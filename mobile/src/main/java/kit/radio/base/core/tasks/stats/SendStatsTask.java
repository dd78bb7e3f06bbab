/*
 * Posts the request JSON to "post/stats" on the LoadTask's background load, then hands the
 * server's "Result" flag to the callback, or forwards a failure together with its offline flag.
 */
package kit.radio.base.core.tasks.stats;

import android.content.Context;

import org.json.JSONObject;

import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * Posts one listening statistic ("durations" or "play") to the server; the callback gets whether
 * the server took it.
 */
public class SendStatsTask extends LoadTask<Boolean> {

    private final ResultCallback callback;
    private final JSONObject request;

    public SendStatsTask(Context context, ResultCallback callback, JSONObject request) {
        super(context);
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected Boolean load() throws Exception {
        // optBoolean gives false when "Result" is missing or not a boolean, so a reply without the
        // flag counts as refused.
        return ContentApi.post(context, "post/stats", request).optBoolean("Result");
    }

    @Override
    protected void onResult(Boolean result) {
        // The second argument is always false on success.
        callback.onResult(result, false);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        callback.onError(error, offline);
    }
}
