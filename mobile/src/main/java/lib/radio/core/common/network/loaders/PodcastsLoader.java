package lib.radio.core.common.network.loaders;

import android.content.Context;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;

/**
 * Loads podcasts from the content server: the home screen list, a page of the podcasts screen under a
 * filter, or this device's favourites.
 */
public class PodcastsLoader extends ListLoadTask<LitePodcast> {

    /**
     * The first page of the list kept under key (-2: the home screen's; above 0: a filter's).
     */
    public PodcastsLoader(Context context, ListCallback<LitePodcast> callback, boolean force, long key) {
        super(context, CacheManager.podcastSource(key), callback, force, 0, "list/podcasts" + filter("CategoryID", key), LitePodcast::fromJson);
    }

    /**
     * A page (from 0) of the podcasts screen's list under a filter (0 or less: all).
     */
    public PodcastsLoader(Context context, DataListener<LitePodcast> listener, boolean force, int page, int filter) {
        super(context, CacheManager.getPodcastSource(filter), listener, force, page, "list/podcasts" + filter("CategoryID", filter), LitePodcast::fromJson);
        filters = CacheManager.getPodcastSecondarySource();
    }

    /**
     * A page (from 0) of this device's favourites.
     */
    public PodcastsLoader(Context context, DataSource<LitePodcast> source, DataListener<LitePodcast> listener, int page) {
        super(context, source, listener, false, page, favorites(context, "podcasts"), LitePodcast::fromJson);
    }

    /**
     * The first page of this device's favourites; without force a cached one is kept.
     */
    public PodcastsLoader(Context context, DataSource<LitePodcast> source, DataListener<LitePodcast> listener, boolean force) {
        super(context, source, listener, force, 0, favorites(context, "podcasts"), LitePodcast::fromJson);
    }
}
