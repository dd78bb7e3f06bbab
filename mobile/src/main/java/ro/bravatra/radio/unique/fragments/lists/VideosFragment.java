/*
 * Lists videos for a filter id saved in preferences under "_currentFragmentVideos", with 0 as the
 * default. Full loads and page loads run VideosLoader with that id into dataListener, and
 * CacheManager supplies the cached list and the filter list. A broadcast with the videos update
 * action sends the current instance list back through onResult. Playing a video first shows an
 * interstitial ad when the navigation host reports one as loaded, and opens the video only once
 * that ad closes. Otherwise the video opens directly.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.listeners.ItemSelectListener;
import lib.radio.base.common.listeners.ItemListener;
import lib.radio.base.common.listeners.OpenItemListener;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.core.common.network.loaders.VideosLoader;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ui.adapters.VideosAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;

public class VideosFragment extends BaseFilteredFragment<LiteVideo> implements ItemListener<LiteVideo>, OpenItemListener<LiteVideo>, ItemSelectListener {

    // OVERRIDDEN BASE METHODS ---------------------------------------------------------------------

    @Override
    protected IntentFilter createIntentFilter() {
        // Keeps the base class's actions and adds the videos update action.
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.videos.list");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;
        try {
            final String action = intent.getAction();
            // Intents with a null or empty action are dropped before the base class sees them.
            if (action == null || action.isEmpty()) return;
            // The base class handles every broadcast first, then the update action resends the
            // held list through onResult.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.videos.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable t) {
            Logger.error("VideosFragment", "onReceiveBroadcast", t);
        }
    }

    @Override
    protected void loadPage(int page) {
        final int currentFragment = getCurrentFragment();
        // A next page loads with isNew false and the stored filter. loadItems passes page 0
        // instead.
        new VideosLoader(getContext(), dataListener, false, page, currentFragment).execute();
    }

    @Override
    protected void loadItems(boolean isNew) {
        final int currentFragment = getCurrentFragment();
        // A full load always starts at page 0; isNew is passed through to the loader unchanged.
        new VideosLoader(getContext(), dataListener, isNew, 0, currentFragment).execute();
    }

    // METHODS FOR INSTANCIATING THE ADAPTER AND GETTING DATA --------------------------------------

    @Override
    public RecyclerView.Adapter<ListItem> createAdapter() {
        return new VideosAdapter(this);
    }

    @Override
    public DataSource<LiteVideo> getDataSource() {
        // The cached list is keyed by the stored filter id.
        return CacheManager.getVideos(getCurrentFragment());
    }

    @Override
    public DataSource<FilterItem> createExtraDataSource() {
        return CacheManager.getVideoFilters();
    }

    @Override
    public void saveCurrentFragment(int filter) {
        // Writes the same key that getCurrentFragment reads, so later loads and the data source
        // use this filter.
        PreferenceUtils.putInt(getContext(), "_currentFragmentVideos", filter);
    }

    @Override
    public int getCurrentFragment() {
        // Falls back to 0 when nothing is saved, which matches getDefaultFilterId.
        return PreferenceUtils.getInt(getContext(), "_currentFragmentVideos", 0);
    }

    @Override
    public int getDefaultFilterId() {
        return 0;
    }

    @Override
    public String getFilterTitle() {
        // The title is the fixed latest-videos string, whatever filter is stored.
        return App.getInstance().getString(R.string.filter_latest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            final View view = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);
            filterActive = true;
            setUpFilteredBase(150, R.string.drawer_videos, this, view, true, true);
            return view;
        } catch (Throwable t) {
            Logger.error("VideosFragment", "onCreateView", t);
            // On failure the error state is shown and null is returned.
            showErrorLoading();
            return null;
        }
    }

    // METHODS FOR BEHAVIOR ------------------------------------------------------------------------

    /** A row's play control: plays the video (a row itself opens the video's details). */
    @Override
    public void onItemPlaySelected(Object item) {
        // The cast requires a LiteVideo. Anything else throws here, outside openItem's catch.
        openItem((LiteVideo) item);
    }

    @Override
    public void openItem(LiteVideo item) {
        try {
            final String syncVideoTitle = item.title;
            // Show the Interstitial Ad if it's cached
            if (navigationHost != null && navigationHost.isLoaded(getContext())) {
                navigationHost.show(getContext(), new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        // In this branch the video opens only from onAdClosed, after the
                        // "isGoogleAdAudioRunning" preference is reset to false.
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        ActivityUtils.openVideo(getActivity(), item.videoId, item.title, "", R.string.analytics_location_latest_videos);
                    }
                });
            } else {
                // With no loaded ad, the video opens at once with the same arguments as after an
                // ad.
                ActivityUtils.openVideo(getActivity(), item.videoId, item.title, "", R.string.analytics_location_latest_videos);
            }
        } catch (Throwable t) {
            Logger.error("VideosFragment", "callMethod", t);
        }
    }
}
