package lib.radio.core.common.network.loaders;

import android.content.Context;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;

/**
 * Loads the played tracks (the playlist) or this device's favourite tracks from the content
 * server, whichever source it fills.
 */
public class TracksLoader extends ListLoadTask<RadioTrackLite> {

    /**
     * isNew loads the first page again; otherwise the page the source is on (the one its scroll
     * listener asked for). The favourites' source loads the favourites; the played tracks, whose
     * screen doesn't page, are read whole.
     */
    public TracksLoader(Context context, DataSource<RadioTrackLite> source, DataListener<RadioTrackLite> listener, boolean isNew) {
        super(context, source, listener, isNew, isNew ? 0 : source.getPage(), path(context, source), RadioTrackLite::fromJson);
        allPages = source != CacheManager.favoriteTracks();
    }

    /**
     * A page (from 0) of this device's favourite tracks.
     */
    public TracksLoader(Context context, DataSource<RadioTrackLite> source, DataListener<RadioTrackLite> listener, int page) {
        super(context, source, listener, false, page, favorites(context, "tracks"), RadioTrackLite::fromJson);
    }

    /**
     * A push update: reloads the played tracks, then tells the screens that their images or
     * their tracks changed, and the music service, which rebuilds its live item from them.
     */
    public TracksLoader(Context context, boolean imagesChanged) {
        super(context, CacheManager.tracksSource(), null, true, 0, "list/tracks", RadioTrackLite::fromJson);
        allPages = true;
        updateAction = imagesChanged ? "ro.bravatra.radio.impuls.fragment.update.images.list"
                : "ro.bravatra.radio.impuls.fragment.update.tracks.list";
    }

    @Override
    protected void onResult(ArrayList<RadioTrackLite> items) {
        super.onResult(items);
        try {
            if (listener == null) {
                BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA", null);
            }
        } catch (Throwable e) {
            Logger.error("TracksLoader", "onResult", e);
        }
    }

    private static String path(Context context, DataSource<RadioTrackLite> source) {
        return source == CacheManager.favoriteTracks() ? favorites(context, "tracks") : "list/tracks";
    }
}
