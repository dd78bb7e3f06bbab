package lib.radio.core.common.network.loaders;

import android.content.Context;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;

/**
 * Loads videos from the content server: the home screen list, a page of the videos screen under a
 * filter, or this device's favourites.
 */
public class VideosLoader extends ListLoadTask<LiteVideo> {

    /**
     * The first page of the list kept under key (-2: the home screen's; above 0: a filter's).
     */
    public VideosLoader(Context context, ListCallback<LiteVideo> callback, boolean force, long key) {
        super(context, CacheManager.videosSource(key), callback, force, 0, "list/videos" + filter("CategoryID", key), LiteVideo::fromJson);
    }

    /**
     * A page (from 0) of the videos screen's list under a filter (0 or less: all).
     */
    public VideosLoader(Context context, DataListener<LiteVideo> listener, boolean force, int page, int filter) {
        super(context, CacheManager.getVideos(filter), listener, force, page, "list/videos" + filter("CategoryID", filter), LiteVideo::fromJson);
        filters = CacheManager.getVideoFilters();
    }

    /**
     * A page (from 0) of this device's favourites.
     */
    public VideosLoader(Context context, DataSource<LiteVideo> source, DataListener<LiteVideo> listener, int page) {
        super(context, source, listener, false, page, favorites(context, "videos"), LiteVideo::fromJson);
    }

    /**
     * The first page of this device's favourites; without force a cached one is kept.
     */
    public VideosLoader(Context context, DataSource<LiteVideo> source, DataListener<LiteVideo> listener, boolean force) {
        super(context, source, listener, force, 0, favorites(context, "videos"), LiteVideo::fromJson);
    }
}
