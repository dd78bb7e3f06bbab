/*
 * Lists the user's favorite podcasts as one tab of FavoritesFragment, building on BaseListFragment
 * with the cached favorites as starting data and PodcastsLoader for loads. Broadcasts drive it: a
 * config update or a favorites-details change starts a load with useCache true, and a
 * podcasts-list update re-renders from getInstanceList() without a loader. After a tab rebuild,
 * FavoritesFragment calls onInternetOn on the new instance once its view exists.
 */
package ro.bravatra.radio.unique.fragments.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.listeners.TabSelectionListener;
import lib.radio.core.common.network.loaders.PodcastsLoader;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.adapters.favorites.PodcastsListener;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;

public class FavoritesPodcastsFragment extends BaseListFragment<LitePodcast> implements TabSelectionListener {
    @Override
    protected IntentFilter createIntentFilter() {
        // Starts from the base filter so that any actions the base class lists are kept alongside
        // the three added here.
        IntentFilter filter = super.createIntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        filter.addAction("ro.bravatra.radio.impuls.favorites.update.details");
        filter.addAction("ro.bravatra.radio.impuls.fragment.update.favorites.podcasts.list");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            // A null action would make the string switch throw, so a null or empty action returns
            // early.
            if (action == null || action.isEmpty()) {
                return;
            }
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                // Both actions fall through to the same cached reload.
                case "ro.bravatra.radio.impuls.favorites.update.details":
                    loadItems(true);
                    break;

                case "ro.bravatra.radio.impuls.fragment.update.favorites.podcasts.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable t) {
            Logger.error("FavoritesPodcastsFragment", "onReceiveBroadcast", t);
        }
    }

    /// {@inheritDoc}.
    @Override
    protected void loadPage(int page) {
        // Same loader as loadItems, but for the given page of the list.
        new PodcastsLoader(getContext(), getDataSource(), dataListener, page).execute();
    }

    /// {@inheritDoc}.
    @Override
    protected void loadItems(boolean useCache) {
        // Both loaders report to the same dataListener, so a full reload and a page load arrive
        // through one path.
        new PodcastsLoader(getContext(), getDataSource(), dataListener, useCache).execute();
    }

    /**
     * Update favorites for music browser when tab is changed.
     *
     * @param tabId ID of the selected tab.
     */
    @Override
    public void onTabSelected(int tabId) {
        // Sends the selected tab's id together with the podcast-favorites service action and the
        // localized label for that list.
        this.sendServiceUpdate(tabId, "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS",
                getString(R.string.auto_podcasts_favs_podcast));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // The base onCreateView runs only for its setup; its returned view is dropped in favor
            // of the layout inflated next.
            super.onCreateView(inflater, container, savedInstanceState);


            View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
            initialized = true;
            displayConfig = AppUtils.getDisplayConfig(70);
            // Seeds the list with CacheManager.favoritePodcasts() and routes item events to a
            // PodcastsListener bound to this fragment.
            setUpBaseSimple(true, rootView, CacheManager.favoritePodcasts(), new PodcastsListener(this));

            return rootView;
        } catch (Throwable me) {
            Logger.error("FavoritesPodcastsFragment", "onCreateView", me);
            showErrorLoading();
            // On failure the error state is shown and null is returned, so the pager gets no view
            // for this tab.
            return null;
        }
    }
}
