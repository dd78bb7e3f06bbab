package app.radio.shared.core.tasks.remote;

import android.content.Context;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;

/**
 * Reloads the stream's audio ads from the content server (list "streamads"; instant: only those
 * to play at once). Where the ads are kept and played belongs to the player.
 */
public class StreamAdLoadTask extends LoadTask<JSONObject> {

    private final boolean instant;

    public StreamAdLoadTask(Context context) {
        this(context, false);
    }

    public StreamAdLoadTask(Context context, boolean instant) {
        super(context);
        this.instant = instant;
    }

    @Override
    protected JSONObject load() throws Exception {
        return ContentApi.getObject(context, "list/streamads" + (instant ? "?Instant=true" : ""));
    }

    @Override
    protected void onResult(JSONObject result) {
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("StreamAdLoadTask", offline ? "load offline" : "load", error);
    }
}
