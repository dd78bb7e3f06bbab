/*
 * Lists the user's favorite tracks as one tab of FavoritesFragment, building on BaseListFragment
 * with the cached favorite tracks as starting data and TracksLoader for loads. A favorites-details
 * or config-update broadcast reloads with useCache true, and a tracks-list broadcast re-renders
 * from getInstanceList(). Selecting the tab always calls playAll, whatever the id.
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
import lib.radio.core.common.network.loaders.TracksLoader;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.adapters.favorites.TracksListener;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;

/**
 * The fragment for Favorites tracks.
 */
public class FavoritesTracksFragment extends BaseListFragment<RadioTrackLite> implements TabSelectionListener {
    @Override
    protected IntentFilter createIntentFilter() {
        // Keeps the base class's actions and adds the three this fragment handles.
        IntentFilter filter = super.createIntentFilter();

        filter.addAction("ro.bravatra.radio.impuls.favorites.update.details");
        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        filter.addAction("ro.bravatra.radio.impuls.fragment.update.favorites.tracks.list");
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
                // A null or empty action returns early, because switching on a null string would
                // throw.
                return;
            }
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                // Shares the cached reload with the config-update case.
                case "ro.bravatra.radio.impuls.favorites.update.details":
                    loadItems(true);
                    break;

                case "ro.bravatra.radio.impuls.fragment.update.favorites.tracks.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable t) {
            Logger.error("FavoritesTracksFragment", "onReceiveBroadcast", t);
        }

    }

    /// {@inheritDoc}.
    @Override
    protected void loadPage(int page) {
        // Same loader as loadItems, but for the given page of the list.
        new TracksLoader(getContext(), getDataSource(), dataListener, page).execute();
    }

    /// {@inheritDoc}.
    @Override
    protected void loadItems(boolean useCache) {
        // Uses the same dataListener as loadPage, so both kinds of load end in the same place.
        new TracksLoader(getContext(), getDataSource(), dataListener,useCache).execute();
    }

    /**
     * Called when a tab is selected.
     *
     * @param tabId ID of the selected tab.
     */
    @Override
    public void onTabSelected(int tabId) {
        // Every tab id, 0 or not, leads to playAll; unlike the other favorites tabs, no service
        // update is sent.
        this.playAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            // Called for the base setup only; its returned view is not used.
            super.onCreateView(inflater, container, savedInstanceState);


            View rootView = inflater.inflate(R.layout.favorites_fragment, container, false);
            initialized = true;
            displayConfig = AppUtils.getDisplayConfig(70);
            // TracksListener is given the resources and this fragment, and the list starts from
            // CacheManager.favoriteTracks().
            setUpBaseSimple(true, rootView, CacheManager.favoriteTracks(), new TracksListener(getResources(), this));
            return rootView;
        } catch (Throwable me) {
            Logger.error("FavoritesTracksFragment", "onCreateView", me);
            showErrorLoading();
            // Shows the error state and returns null, so this tab has no view.
            return null;
        }
    }
}
