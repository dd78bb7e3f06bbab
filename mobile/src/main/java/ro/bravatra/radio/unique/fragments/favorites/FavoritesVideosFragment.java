/*
 * Lists the user's favorite videos as one tab of FavoritesFragment, building on BaseListFragment
 * with the cached favorite videos as starting data and VideosLoader for loads. A config-update or
 * favorites-details broadcast reloads with useCache true, and a videos-list broadcast re-renders
 * from getInstanceList(). Clicks on list items come back through onVideoClicked, which may show an
 * ad through navigationHost before opening the video. The ad-audio preference flag is cleared only
 * on the ad path.
 */
package ro.bravatra.radio.unique.fragments.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.listeners.VideoClickListener;
import lib.radio.core.common.network.loaders.VideosLoader;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.adapters.favorites.VideosListener;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The fragment for Favorites Videos.
 */
public class FavoritesVideosFragment extends BaseListFragment<LiteVideo> implements VideoClickListener<LiteVideo> {
    @Override
    protected IntentFilter createIntentFilter() {
        // Extends the base filter, so any actions the base class lists are kept together with the
        // three videos actions.
        IntentFilter filter = super.createIntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        filter.addAction("ro.bravatra.radio.impuls.favorites.update.details");
        filter.addAction("ro.bravatra.radio.impuls.fragment.update.favorites.videos.list");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                // Null or empty actions stop here, since a null string in the switch would throw.
                return;
            }
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                case "ro.bravatra.radio.impuls.favorites.update.details":
                    // Both actions end in the same cached reload.
                    loadItems(true);
                    break;

                case "ro.bravatra.radio.impuls.fragment.update.favorites.videos.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable t) {
            Logger.error("FavoritesVideosFragment", "onReceiveBroadcast", t);
        }
    }

    /// {@inheritDoc}.
    @Override
    protected void loadPage(int page) {
        // Same loader as loadItems, but for the given page of the list.
        new VideosLoader(getContext(), getDataSource(), dataListener, page).execute();
    }

    /// {@inheritDoc}.
    @Override
    protected void loadItems(boolean useCache) {
        // Reports through dataListener, as loadPage does, so a reload and a page load are handled
        // the same way.
        new VideosLoader(getContext(), getDataSource(), dataListener, useCache).execute();
    }

    /**
     * Called when a video is clicked to open it's details.
     */
    @Override
    public void onVideoClicked(final LiteVideo video) {
        try {
            String videoId = video.videoId;


            // An ad is shown only when a navigation host exists and reports that it can show one;
            // otherwise the video opens at once.
            if (navigationHost != null && navigationHost.canShow(getContext())) {
                this.navigationHost.show(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {

                        // The video opens from onAdClosed, so it waits until the ad is dismissed,
                        // and the ad-audio flag is already false by the time the player is
                        // started.
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        ActivityUtils.openVideo(
                                getActivity(), video.videoId, video.title, "", R.string.analytics_location_latest_videos);
                    }
                });
            } else {
                // Uses the same arguments as the ad path, so both routes open the video the same
                // way.
                ActivityUtils.openVideo(
                        getActivity(), video.videoId, video.title, "", R.string.analytics_location_latest_videos);
            }
        } catch (Throwable e) {
            // A null video or a failed open is logged here rather than thrown to the list.
            Logger.error("FavoritesVideosFragment", "callMethod", e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);

            View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
            initialized = true;
            displayConfig = AppUtils.getDisplayConfig(70);

            // VideosListener is given this fragment, the VideoClickListener, so list clicks reach
            // onVideoClicked.
            setUpBaseSimple(true, rootView, CacheManager.getFavoriteVideos(), new VideosListener(this));
            return rootView;
        } catch (Throwable me) {
            Logger.error("FavoritesVideosFragment", "onCreateView", me);
            showErrorLoading();
            // The error state is shown and null is returned, leaving this tab without a view.
            return null;
        }
    }
}
