/*
 * Loads one video's details by id through DetailsLoadTask. This class supplies the server path and
 * the parser, and passes the "video" key and the id to the base constructor.
 */
package common.radio.app.core.tasks.details;

import android.content.Context;

import org.json.JSONObject;

import common.radio.app.core.model.items.details.VideoDetails;
import kit.radio.core.common.tasks.details.DetailsLoadTask;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

/**
 * Loads a video's details (item/videos/&lt;id&gt;) for the listener.
 */
public class VideoDetailsTask extends DetailsLoadTask<VideoDetails> {

    private final long id;

    public VideoDetailsTask(Context context, BaseDetailsActivity.DetailsListener listener, long id, boolean fromCache) {
        super(context, listener, "video", id, fromCache);
        this.id = id;
    }

    @Override
    protected String getPath() {
        // The path is built from id with no check, so an id of 0 gives item/videos/0.
        return "item/videos/" + id;
    }

    @Override
    protected VideoDetails parse(JSONObject json) {
        // A null response object gives a null result.
        return VideoDetails.fromJson(json);
    }
}
