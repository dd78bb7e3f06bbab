package common.radio.app.core.tasks.details;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import common.radio.app.core.model.items.details.TrackDetails;
import kit.radio.core.common.tasks.details.DetailsLoadTask;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

/**
 * Loads the details of a played track, named by its playlist id (the play) and track id, for the
 * listener: the played-tracks row of that play, then its item (item/tracks/&lt;ID&gt;).
 */
public class TrackDetailsTask extends DetailsLoadTask<TrackDetails> {

    private final long playlistId;
    private final long trackId;

    public TrackDetailsTask(Context context, BaseDetailsActivity.DetailsListener listener, long playlistId, long trackId, boolean fromCache) {
        super(context, listener, "track", trackId, fromCache);
        this.playlistId = playlistId;
        this.trackId = trackId;
    }

    @Override
    protected String getPath() throws Exception {
        JSONArray rows = ContentApi.getObject(context, "list/tracks?PlaylistID=" + playlistId + "&TrackID=" + trackId + "&size=1").optJSONArray("Items");
        JSONObject row = rows != null ? rows.optJSONObject(0) : null;
        if (row == null) {
            throw new ContentApi.ServerException("No track " + playlistId + "/" + trackId);
        }
        return "item/tracks/" + row.optLong("ID");
    }

    @Override
    protected TrackDetails parse(JSONObject json) {
        return TrackDetails.fromJson(json);
    }
}
