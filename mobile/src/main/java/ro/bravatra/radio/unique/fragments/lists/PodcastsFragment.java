/*
 * Shows podcasts filtered by a category, and hands a podcast's provider items to the player
 * service when its play action is picked. The loads and getDataSource read the filter at call
 * time. getCurrentFilter reads it through AppUtils.getPodcastsFilter, while saveCurrentFilter
 * writes the preference key directly.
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
import kit.radio.core.common.utils.AppUtils;
import lib.radio.app.core.listeners.FilterableList;
import lib.radio.app.core.listeners.ItemSelectListener;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.core.common.network.loaders.PodcastsLoader;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;
import ro.bravatra.radio.unique.ui.adapters.PodcastsAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;

public class PodcastsFragment extends BaseFilteredFragment<LitePodcast> implements FilterableList<LitePodcast>, ItemSelectListener {

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.podcasts.list");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if ((action == null) || (action.isEmpty())) {
                return;
            }
            // The base handler runs first for its own actions; the switch then adds the
            // podcast-list redraw, which reuses the list in memory without a network load.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.podcasts.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable tr) {
            Logger.error("PodcastsFragment", "onReceiveBroadcast", tr);
        }
    }

    @Override
    protected void loadPage(int page) {
        int filter = getCurrentFilter();
        // This is not a forced load; it passes the page number and the current filter.
        new PodcastsLoader(getContext(), dataListener, false, page, filter).execute();
    }


    @Override
    protected void loadItems(boolean force) {
        int filter = getCurrentFilter();
        // A full load starts at page 0 and passes the force flag through.
        new PodcastsLoader(getContext(), dataListener, force, 0, filter).execute();
    }


    @Override
    public void onItemPlaySelected(Object object) {
        // The adapter must pass a LitePodcast here; any other object throws a ClassCastException.
        LitePodcast podcast = (LitePodcast) object;
        // Passes the podcast id and its provider items, with the service update action, to the
        // base class's updateProviderList.
        updateProviderList(podcast.id, "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST", podcast.providerItems);
    }


    @Override
    public RecyclerView.Adapter<ListItem> createAdapter() {
        // The adapter receives this fragment, which as ItemSelectListener handles play taps.
        return new PodcastsAdapter(this);
    }

    @Override
    public DataSource<LitePodcast> getDataSource() {
        int filter = getCurrentFilter();
        // The cache source is chosen by the filter in effect at call time.
        return CacheManager.getPodcastSource(filter);
    }


    @Override
    public DataSource<FilterItem> getSecondaryDataSource() {
        return CacheManager.getPodcastSecondarySource();
    }


    @Override
    public void saveCurrentFilter(int filterId) {
        PreferenceUtils.putInt(getContext(), "_currentFragmentPodcasts", filterId);
    }


    @Override
    public int getCurrentFilter() {
        // Reads the filter through the helper instead of the _currentFragmentPodcasts key that
        // saveCurrentFilter writes.
        return AppUtils.getPodcastsFilter(getContext());
    }


    @Override
    public String getFilterTitle() {
        return App.getInstance().getString(R.string.filter_latest);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);
            filterActive = true;
            setUpFilteredBase(50, R.string.drawer_podcasts, this, view, true, true);
            return view;
        } catch (Throwable tr) {
            Logger.error("PodcastsFragment", "onCreateView", tr);
            showErrorLoading();
        }
        return null;
    }

}
