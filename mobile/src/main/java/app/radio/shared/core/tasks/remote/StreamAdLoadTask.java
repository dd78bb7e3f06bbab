package app.radio.shared.core.tasks.remote;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import core.app.lib.base.network.responses.content.ads.AdItem;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;

/**
 * Reloads the stream's ads from the content server (list "streamads"; instant: only those to play
 * at once) and keeps them as AdLoadTask does (a video file in CacheClearer.getCache()); an instant
 * one plays at once on its screen (VideoAdActivity), where ads are enabled.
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
        try {
            AdItem first = null;
            JSONArray items = result.optJSONArray("Items");
            for (int i = 0; items != null && i < items.length(); i++) {
                AdItem ad = AdLoadTask.keep(AdItem.fromJson(items.optJSONObject(i)));
                if (first == null) {
                    first = ad;
                }
            }
            if (instant && first != null) {
                AdLoadTask.showAd(context, first);
            }
        } catch (Throwable e) {
            Logger.error("StreamAdLoadTask", "onResult", e);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("StreamAdLoadTask", offline ? "load offline" : "load", error);
    }
}
