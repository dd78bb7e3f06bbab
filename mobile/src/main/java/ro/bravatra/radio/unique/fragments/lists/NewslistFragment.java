/*
 * Shows news items filtered by a category that is stored in preferences. The page loads, the full
 * loads and getDataSource each read the filter at call time, so all of them follow the latest
 * saveCurrentFilter. The secondary source supplies the filter entries themselves.
 */
package ro.bravatra.radio.unique.fragments.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.listeners.FilterableList;
import lib.radio.app.core.model.entities.items.FilterItem;
import common.radio.library.core.tasks.lists.NewsLoadTask;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;
import ro.bravatra.radio.unique.ui.adapters.NewsAdapter;

public class NewslistFragment extends BaseFilteredFragment<LiteNewsItem> implements FilterableList<LiteNewsItem> {


    @Override
    protected void loadPage(int page) {
        int filter = getCurrentFilter();
        // Loads with force=false and the given page, using the filter that is current at call
        // time.
        new NewsLoadTask(getContext(), dataListener, false, page, filter).execute();
    }


    @Override
    protected void loadItems(boolean force) {
        int filter = getCurrentFilter();
        // A full load always starts at page 0 and passes the force flag through.
        new NewsLoadTask(getContext(), dataListener, force, 0, filter).execute();
    }


    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NewsAdapter(this);
    }


    @Override
    public DataSource<LiteNewsItem> getDataSource() {
        int filter = getCurrentFilter();
        // The cache source is chosen by the filter in effect at call time.
        return CacheManager.getNewsSource(filter);
    }


    @Override
    public DataSource<FilterItem> getSecondaryDataSource() {
        return CacheManager.getNewsSecondarySource();
    }


    @Override
    public void saveCurrentFilter(int filterId) {
        PreferenceUtils.putInt(getContext(), "_currentFragmentNews", filterId);
    }


    @Override
    public int getCurrentFilter() {
        // Returns -1 when no filter has been saved, and that value is passed unchanged to the
        // tasks and to CacheManager.
        return PreferenceUtils.getInt(getContext(), "_currentFragmentNews", -1);
    }


    @Override
    public String getFilterTitle() {
        // The title is read from the application instance, so it does not depend on the fragment
        // being attached.
        return App.getInstance().getString(R.string.filter_latest);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);
            filterActive = true;
            setUpFilteredBaseExtended(60, R.string.drawer_news, this, view, true, true, false);
            return view;
        } catch (Throwable tr) {
            Logger.error("NewslistFragment", "onCreateView", tr);
            // On failure the base error view is shown and null is returned.
            showErrorLoading();
        }
        return null;
    }

}
