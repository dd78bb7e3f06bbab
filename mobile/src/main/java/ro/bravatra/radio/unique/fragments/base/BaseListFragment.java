/*
 * Base for list screens fed by a DataSource and shown in a RecyclerView. setUpBase binds the
 * source, adapter, layout manager, paging scroll listener and swipe-to-refresh, then pushes the
 * cached list through loadData. Subclasses implement loadItems and loadPage, and results come back
 * through onResult and onLoadedMore. refreshListData decides between updating the adapter, calling
 * onResultExisting, forcing a reload or showing the empty state. Broadcasts, the refresh menu
 * item, data-change callbacks and connectivity changes end in loadItems or loadData, and sourceId
 * survives recreation under the "ID" key.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import lib.radio.app.core.data.source.DataSource;
import radiokit.core.common.base.data.DataStateListener;
import radiokit.core.common.base.data.ListAdapterHelper;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.unique.extensions.app.EndlessRecyclerOnScrollListener;

public abstract class BaseListFragment<T> extends BaseCompatFragment<T> implements DataStateListener {
    protected final String listLogTag = getClass().getSimpleName() + "-BaseListFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Set when an empty result started a forced reload; while set, onDataChanged ignores changes.
     * A non-empty list or onResult clears it.
     */
    private boolean emptyResultPending = false;
    /**
     * Null when the adapter given to setUpBase is not a ListAdapterHelper; results then skip the
     * adapter update.
     */
    protected ListAdapterHelper<T> listAdapter;
    /**
     * Id of an item named by a cache-update broadcast; -1 means none. The next onResult uses it
     * once and resets it.
     */
    protected long pendingUpdateId = -1;
    /**
     * Restored in onCreate, reset to -1 in onCreateView and saved in onSaveInstanceState.
     */
    protected int sourceId = -1;
    /**
     * When false, refreshItems receives -1 in place of the update id.
     */
    private boolean useUpdateId = false;
    protected boolean allowRefresh = true;
    protected DataListener<T> dataListener = null;
    /** The next result's new rows are announced as inserted (one result only). */
    protected boolean notifyNextResult = false;

    /**
     * A non-empty list goes to the adapter, whose answer decides whether details appear at once or
     * fade in; an empty or null list either forces a reload or shows the empty view.
     */
    private void refreshListData(ArrayList<T> instanceList, boolean allowRefresh, boolean retry, boolean isNotExisting, String updateTitle, long updateId, boolean notifyInserted) {
        try {
            if (instanceList != null && instanceList.size() > 0) {
                emptyResultPending = false;
                if (listAdapter != null) {
                    // Example: useUpdateId true with updateId 42 passes 42; useUpdateId false
                    // passes -1.
                    if (listAdapter.refreshItems(instanceList, updateTitle, useUpdateId ? updateId : -1, notifyInserted)) {
                        detailsVisible = true;
                    } else {
                        detailsVisible = false;
                    }
                }
                // onResultExisting runs when isNotExisting equals allowRefresh: both true, as in
                // setup from cache, or both false.
                if (allowRefresh) {
                    if (isNotExisting) {
                        onResultExisting(instanceList);
                    }
                    if (detailsVisible) {
                        showDetails();
                        // Cleared after use so a later result fades in unless the adapter or a
                        // broadcast sets it again.
                        detailsVisible = false;
                    } else {
                        showDetailsWithFade();
                    }
                } else {
                    if (!isNotExisting) {
                        onResultExisting(instanceList);
                    }
                }
            } else {
                // Example: onInternetOn passes null with retry true, so emptyResultPending is set
                // and loadItems(true) forces a fresh load instead of showing the empty view.
                if (retry) {
                    emptyResultPending = true;
                    loadItems(true);
                } else {
                    showEmpty();
                }
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "refreshListData", e);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only the cache-update action is registered here; the config-finished case below is
        // reached when a subclass adds that action, as BaseFilteredFragment does.
        IntentFilter result = new IntentFilter();
        result.addAction("ro.bravatra.radio.impuls.fragment.update.cache.details");
        return result;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // The display config is fetched again only before the screen is initialized.
                    if (!initialized) {
                        displayConfig = AppUtils.getDisplayConfig(viewMode);
                    }
                    invalidateAdapterData();
                    loadItems(true);
                    break;
                case "ro.bravatra.radio.impuls.fragment.update.cache.details":
                    String updateType = intent.getStringExtra("ro.bravatra.radio.impuls.fragment.update.type");
                    if (updateType == null || updateType.isEmpty()) {
                        return;
                    }
                    // Prefix match on the class name: an extra of "News" matches a class named
                    // NewsListFragment.
                    if (getClass().getSimpleName().startsWith(updateType)) {
                        // A missing id gives -1, which onResult treats as no pending update.
                        pendingUpdateId = intent.getLongExtra("ro.bravatra.radio.impuls.fragment.update.ID", -1);
                        detailsVisible = true;
                        loadItems(true);
                    }
                    break;
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onReceiveBroadcast", e);
        }
    }

    @Override
    public void onDataChanged() {
        try {
            // Ignored until onResult or a non-empty list clears emptyResultPending, so the forced
            // reload after an empty result is not started again.
            if (!emptyResultPending) {
                // Re-reads the current list with retry on and new rows announced; isNotExisting
                // false means onResultExisting runs only when allowRefresh is false.
                loadData(getInstanceList(), true, true, false, true);
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "refreshDataByTimestamp", e);
        }
    }

    @Override
    protected void setDataSource(DataSource<T> newInstance) {
        try {
            super.setDataSource(newInstance);
            if (scrollListener != null) {
                // Keeps paging on the new source; the listener exists only after setUpBase with
                // compat on and a source.
                scrollListener.setInstance(newInstance);
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "setInstance", e);
        }
    }

    /**
     * Hook run before forced reloads; does nothing here.
     */
    protected void invalidateAdapterData() {}

    /**
     * After the filter or search changed: the list of the current choice loads again.
     */
    public void reloadList() {
        try {
            // Only a fragment that itself implements FilterDataSource swaps in its current data
            // source first.
            if (this instanceof radiokit.core.common.base.data.FilterDataSource) {
                setDataSource(((radiokit.core.common.base.data.FilterDataSource<T>) this).getDataSource());
            }
            showProgress();
            loadItems(false);
        } catch (Throwable e) {
            Logger.logError(listLogTag, "reloadList", e);
        }
    }

    public void reloadData() {
        reloadList();
    }

    public void refreshList() {
        reloadList();
    }

    protected abstract void loadItems(boolean forceReload);

    protected abstract void loadPage(int page);

    protected void onLoadedMore(ArrayList<T> instanceList, ArrayList<T> additionalItems) {
        try {
            lastDataTimestamp = getDataTimestamp();
            if (listAdapter != null) {
                int oldCount = listAdapter.getItemCount();
                // The insert count comes from additionalItems, not from the list handed to the
                // adapter.
                int newItemsCount = 0;
                if (additionalItems != null) {
                    newItemsCount = additionalItems.size();
                }
                if (newItemsCount > 0) {
                    listAdapter.addItems(instanceList);
                    // Example: 20 rows shown and 10 additional items give notifyInserted(20, 10);
                    // no additional items leave the adapter unchanged.
                    listAdapter.notifyInserted(oldCount, newItemsCount);
                }
            }
            onStopRefreshComplete();
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    // The options menu is rebuilt after each page and each result, so menu views
                    // such as a filter spinner are recreated.
                    activity.invalidateOptionsMenu();
                }
            } catch (Throwable e1) {
                Logger.logError(compatLogTag, "invalidateMenu", e1);
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onLoadedMore", e);
        }
    }

    public void onResult(ArrayList<T> list) {
        try {
            lastDataTimestamp = getDataTimestamp();
            emptyResultPending = false;
            onStopRefreshComplete();
            // Normal results use sourceId as the update id with no title; a pending broadcast id
            // is used once with the title "update". Retry is off here, so an empty result shows
            // the empty view.
            if (pendingUpdateId == -1) {
                loadData(list, allowRefresh, false, false, notifyNextResult);
            } else {
                refreshListData(list, allowRefresh, false, false,
                        "update", pendingUpdateId, notifyNextResult);
                pendingUpdateId = -1;
            }
            // notifyNextResult lasts for one result only.
            notifyNextResult = false;
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            } catch (Throwable e1) {
                Logger.logError(compatLogTag, "invalidateMenu", e1);
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onResult list", e);
        }
    }

    public void onResultExisting(ArrayList<T> instanceList) {
        // Only records the data timestamp; BaseFilteredFragment overrides it to rebuild its
        // filter.
        lastDataTimestamp = getDataTimestamp();
    }

    public void onStopRefreshComplete() {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (scrollListener != null) {
                scrollListener.hideLoad();
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onStopRefreshComplete", e);
        }
    }

    @Override
    public void onInternetOff() {
        try {
            onStopRefreshComplete();
        } catch (Throwable e) {
            Logger.logError(listLogTag, "InternetOff", e);
        }
    }

    protected void loadData(ArrayList<T> instanceList, boolean allowRefresh, boolean retry, boolean isNotExisting, boolean notifyInserted) {
        // Adds an empty update title and uses sourceId as the update id.
        refreshListData(instanceList, allowRefresh, retry, isNotExisting, "", sourceId, notifyInserted);
    }

    protected void setUpBase(boolean compat, View mainView, DataSource<T> newInstance, RecyclerView.Adapter instanceAdapter, boolean retry, boolean allowRefresh, boolean useRefreshId, boolean isMapped) {
        try {
            // Runs before the scroll listener exists, so on first setup only the parent stores the
            // source.
            setDataSource(newInstance);
            useUpdateId = useRefreshId;
            this.allowRefresh = allowRefresh;
            super.setUpBase(mainView);
            if (instanceAdapter instanceof ListAdapterHelper) {
                this.listAdapter = (ListAdapterHelper<T>) instanceAdapter;
            }

            if (recyclerView != null) {
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(instanceAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                // Mapped lists use reverse layout stacked from the end, so item 0 sits at the
                // bottom, and fixed size is turned off for them.
                if (isMapped) {
                    linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setHasFixedSize(false);
                    linearLayoutManager.setReverseLayout(true);
                    linearLayoutManager.setStackFromEnd(true);
                }
                recyclerView.setLayoutManager(linearLayoutManager);
                // Paging needs compat on and a source; otherwise no scroll listener is set and
                // setDataSource has nothing to rebind.
                if (compat && newInstance != null) {
                    scrollListener = new FragmentScrollListener(this, linearLayoutManager, newInstance,
                            mainView.findViewById(R.id.loadMore), 3);
                    recyclerView.setOnScrollListener(scrollListener);
                }
            }
            // Each setup creates a new data listener bound to this fragment.
            dataListener = new FragmentDataListener(this);
            try {
                swipeRefreshLayout = mainView.findViewById(R.id.swiperefresh);
                if (swipeRefreshLayout != null) {
                    // Only the exact androidx class gets colours and the refresh listener; any
                    // other class found under that id, subclasses included, is left as is.
                    if (swipeRefreshLayout.getClass().getName().equalsIgnoreCase(
                            "androidx.swiperefreshlayout.widget.SwipeRefreshLayout")) {
                        swipeRefreshLayout.setColorSchemeResources(R.color.color_scheme_1_1,
                                R.color.color_scheme_1_2, R.color.color_scheme_1_3,
                                R.color.color_scheme_1_4);

                        swipeRefreshLayout.setOnRefreshListener(new FragmentRefreshListener(this));
                    }
                }
            } catch (Throwable e) {
                // Logged on its own so the cached data below still loads.
                Logger.logError(listLogTag, "setUpBase mSwipeRefresh", e);
            }
            // Pushes cached data with isNotExisting true, so with refresh allowed onResultExisting
            // runs; an empty cache with retry on starts a forced load.
            loadData(getInstanceList(), allowRefresh, retry, true, true);
        } catch (Throwable e) {
            Logger.logError(listLogTag, "setUpBase", e);
        }
    }

    protected void setUpBaseSimple(boolean compat, View mainView, DataSource<T> newInstance, RecyclerView.Adapter instanceAdapter) {
        // Defaults: retry and refresh on, update ids used, normal layout.
        setUpBase(compat, mainView, newInstance, instanceAdapter, true, true, true, false);
    }

    protected void setUpBaseWithIds(int viewId, int defaultTitle, boolean compat, View mainView, DataSource<T> newInstance, RecyclerView.Adapter instanceAdapter) {
        viewMode = viewId;
        defaultTitleRes = defaultTitle;
        // The display config loads only before the screen is initialized.
        if (!initialized) {
            displayConfig = AppUtils.getDisplayConfig(viewMode);
        }
        setUpBase(compat, mainView, newInstance, instanceAdapter, true, true, true, false);
    }

    @Override
    public void onInternetOn() {
        try {
            // A null list with retry on takes the forced-reload branch of refreshListData.
            loadData(null, true, true, false, true);
        } catch (Throwable e) {
            Logger.logError(listLogTag, "InternetOn", e);
        }
    }

    protected void setUpBaseWithOptions(int viewId, int defaultTitle, boolean compat, View mainView, DataSource<T> newInstance, RecyclerView.Adapter instanceAdapter,
                                        boolean lastRefresh, boolean retry, boolean allowRefresh, boolean useRefreshId, boolean isMapped) {
        viewMode = viewId;
        defaultTitleRes = defaultTitle;
        if (!initialized) {
            displayConfig = AppUtils.getDisplayConfig(viewMode);
        }
        setUpBase(compat, mainView, newInstance, instanceAdapter, retry, allowRefresh, useRefreshId, isMapped);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // On first creation the id comes from the host activity's extras; Bundle.getInt gives
            // 0 when "ID" is absent, and no extras also gives 0. Recreation restores the saved
            // value.
            if (savedInstanceState == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    Bundle extras = activity.getIntent().getExtras();
                    if (extras == null) {
                        sourceId = 0;
                    } else {
                        sourceId = extras.getInt("ID");
                    }
                }
            } else {
                sourceId = savedInstanceState.getInt("ID");
            }
            setHasOptionsMenu(true);
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onCreate", e);
            showErrorLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            // Each new view starts with sourceId -1 and update ids off until setUpBase sets
            // useUpdateId again.
            sourceId = -1;
            useUpdateId = false;
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onCreateView", e);
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            String info = "onOptionsItemSelected selected with id " + id + " " + item.getTitle();
            // Refresh is handled here: analytics event, progress, scroll hook, then a forced
            // reload; other items go to the parent.
            if (id == R.id.menu_refresh) {
                Analytics.trackEvent(getString(R.string.analytics_category_app),
                        getString(R.string.analytics_location_meniu_options),
                        getString(R.string.drawer_refresh));
                showProgress();
                invalidateAdapterData();
                loadItems(true);
                return true;
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Clears the refresh indicator, its drawing cache and its animation when the screen
            // pauses.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onPause", e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            refreshOnResume();
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onResume", e);
        }
    }

    /**
     * Hook called on each resume; empty here.
     */
    protected void refreshOnResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Saved under the same "ID" key that onCreate restores.
            outState.putInt("ID", sourceId);
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onSaveInstanceState", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The nav bar is set only before initialization: from the display config when present,
            // otherwise from defaultTitleRes with fixed flags.
            if (!initialized) {
                if (displayConfig != null) {
                    setupNavBarWithTitle(!displayConfig.isPrimary, displayConfig.title,
                            displayConfig.isPrimary, !displayConfig.isPrimary, !displayConfig.isPrimary);
                } else {
                    setupNavBarWithTitleRes(false, defaultTitleRes, false, true, false);
                }
            }
        } catch (Throwable e) {
            Logger.logError(listLogTag, "onViewCreated", e);
        }
    }
    /**
     * Plays the list from its first item: the favourite podcasts or shows go to the music service
     * as its favourites list, started at that item.
     */
    public void playAll() {
        try {
            ArrayList<T> list = getInstanceList();
            // An empty or missing list does nothing.
            if (list == null || list.isEmpty()) {
                return;
            }
            T first = list.get(0);
            // Only the first item's type is checked; a list of any other type sends nothing.
            if (first instanceof ro.bravatra.radio.shared.model.radio.lite.LitePodcast) {
                sendServiceUpdate((int) ((ro.bravatra.radio.shared.model.radio.lite.LitePodcast) first).id,
                        "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS", getString(R.string.auto_podcasts_favs_podcast));
            } else if (first instanceof ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem) {
                sendServiceUpdate((int) ((ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem) first).id,
                        "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS_SCHEDULE", getString(R.string.auto_podcasts_favs_schedule));
            }
        } catch (Throwable e) {
            Logger.error(listLogTag, "playAll", e);
        }
    }
}
