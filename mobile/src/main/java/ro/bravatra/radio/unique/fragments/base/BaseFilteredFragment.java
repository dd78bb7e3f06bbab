/*
 * Adds a filter drop-down to a paged list screen. A FilterDataSource supplies the selected id, the
 * options, a default title, the data source and the adapter, and setUpFilteredBaseInternal hands
 * these to BaseListFragment.setUpBase. After each result, setupFilter rebuilds the option list
 * with a default entry at index 0 and finds the selected index. onCreateOptionsMenu binds those
 * names to the Spinner in the menu_filter action view, and picking an entry switches the source id
 * and reloads. The toolbar title comes from a pending title, the display config or
 * defaultTitleRes, and while a filter can be shown the toolbar's navigation button resets the
 * filter.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import radiokit.core.common.base.data.FilterDataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;

public abstract class BaseFilteredFragment<T> extends BaseListFragment<T> {
    protected final String filterLogTag = getClass().getSimpleName() + "-BaseFilteredFragment";
    private FilterDataSource<T> filterSource;
    /**
     * Null while the source offers fewer than two options; otherwise the default entry at index 0
     * followed by each option in source order, so spinner positions equal indexes here.
     */
    private ArrayList<FilterItem> filterItems = null;
    private Spinner filterSpinner;
    /**
     * Index into filterItems of the chosen entry; 0 is the default entry.
     */
    private int selectedFilter = 0;
    /**
     * When true, having the default entry selected makes canShowFilter false.
     */
    protected boolean filterActive = false;
    /**
     * Title requested while no toolbar existed; resetToolbarTitle prefers it, and it is cleared
     * whenever a title is applied directly or rebuilt from config.
     */
    private String pendingTitle = null;

    /**
     * True only when options exist and, if filterActive is set, a non-default entry is chosen.
     * Example: filterItems non-null, filterActive true and selectedFilter 0 gives false;
     * selectedFilter 2 gives true.
     */
    private boolean canShowFilter() {
        return !((filterActive && selectedFilter == 0) || filterItems == null);
    }

    private void resetToolbarTitle(boolean withSideNav) {
        // A pending title wins over the configured title. Without a display config, the
        // defaultTitleRes string resource is used.
        String titleToDisplay = pendingTitle;
        try {
            if (displayConfig != null) {
                if (titleToDisplay == null || titleToDisplay.isEmpty()) {
                    titleToDisplay = displayConfig.title;
                }
            } else {
                // invalid display config
                if (titleToDisplay == null || titleToDisplay.isEmpty()) {
                    titleToDisplay = getString(defaultTitleRes);
                }
            }
            // Any failure, such as a missing string resource, is logged and the toolbar is not set
            // up.
            resetToolbarWithTitle(titleToDisplay, withSideNav);
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "resetToolbarTitle", e);
        }
    }

    private void resetToolbarWithTitle(String titleToDisplay, boolean withSideNav) {
        try {
            if (displayConfig != null) {
                // The last flag is false whenever withSideNav is true; otherwise non-primary
                // screens always pass it and primary screens pass it only while a filter can be
                // shown.
                setupNavBarWithTitle(!displayConfig.isPrimary, titleToDisplay, displayConfig.isPrimary, !displayConfig.isPrimary, !withSideNav && (canShowFilter() || !displayConfig.isPrimary));
            } else {
                // Without display config fixed flags are used, and the last one is set only when
                // withSideNav is false and a filter can be shown.
                setupNavBarWithTitle(false, titleToDisplay, false, true, !withSideNav && canShowFilter());
            }
            // Setting the toolbar up makes its button go back. With a filter chosen it resets the
            // filter, also when the toolbar comes after the filter (a screen opened from cache).
            if (toolbar != null && canShowFilter()) {
                toolbar.setNavigationOnClickListener(this::resetFilter);
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "resetToolbarWithTitle", e);
        }
    }

    /**
     * Id stored in the default entry and sent to the source by resetFilter; protected so
     * subclasses can return another id.
     */
    protected int getDefaultFilterId() {
        return -1;
    }

    private void setupFilter() {
        try {
            if (filterSource == null) {
                return;
            }
            // The source holds the selection, so sourceId is synced from it before the options are
            // matched.
            sourceId = filterSource.getSelectedId();
            ArrayList<FilterItem> additionalItems = filterSource.getFilterOptions().getItems();
            // One option or none leaves nothing to choose, so filterItems becomes null and
            // canShowFilter turns false.
            if (additionalItems == null || additionalItems.size() <= 1) {
                filterItems = null;
            } else {
                filterItems = new ArrayList<>();
                FilterItem defaultItem = new FilterItem();
                defaultItem.id = getDefaultFilterId();
                defaultItem.name = filterSource.getDefaultTitle();
                filterItems.add(defaultItem);

                boolean hasActiveFilter = false;
                // Example: options A (id 5) and B (id 7) with sourceId 7 give filterItems
                // [default, A, B], selectedFilter 2 and the title of B.
                selectedFilter = 0;
                int position = 1;
                for (FilterItem item : additionalItems) {
                    filterItems.add(item);
                    // If several options share the id, the last of them sets both the index and
                    // the title.
                    if (item.id == sourceId) {
                        hasActiveFilter = true;
                        selectedFilter = position;
                        setToolbarTitle(item.name);
                    }
                    position++;

                }
                // No option matched, so selectedFilter stays 0 and the default title is shown.
                if (!hasActiveFilter) {
                    setToolbarTitle(defaultItem.name);
                }
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "setupFilter", e);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter result = super.createIntentFilter();
        // The parent's cache-update action is kept and the config-finished action is added, so
        // both reach onReceiveBroadcast.
        result.addAction("ro.bravatra.radio.impuls.config.update.finish");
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
            // The parent handles its actions first, this config action included.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // The config is reloaded and the pending title dropped so the title is
                    // resolved from the new config; withSideNav true keeps the last nav-bar flag
                    // off.
                    displayConfig = AppUtils.getDisplayConfig(viewMode);
                    pendingTitle = null;

                    resetToolbarTitle(true);
                    invalidateAdapterData();
                    loadItems(true);
                    break;
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "onReceiveBroadcast", e);
        }
    }

    @Override
    public void invalidateAdapterData() {
        try {
            // Only scrolls back to the first row so the next load is seen from the top; the parent
            // version does nothing.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "invalidateAdapterData", e);
        }
    }

    @Override
    public void onResult(ArrayList<T> instanceList) {
        try {
            super.onResult(instanceList);
            // Options are rebuilt after the parent has shown the list, so a changed option set or
            // selection reaches the title and the next menu build.
            setupFilter();
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "onResult", e);
        }
    }

    @Override
    public void onResultExisting(ArrayList<T> instanceList) {
        try {
            // The parent's version is not called; the timestamp it sets is set here instead.
            lastDataTimestamp = getDataTimestamp();
            setupFilter();
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "onResultExisting", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            // Without a filter source no spinner is configured and the menu item stays as
            // inflated.
            if (filterSource == null) {
                return;
            }
            MenuItem menuItem = menu.findItem(R.id.menu_filter);
            if (menuItem != null) {
                // The action view must be a Spinner, otherwise the cast throws and the error is
                // logged.
                filterSpinner = (Spinner) menuItem.getActionView();
                filterSpinner.setGravity(Gravity.END);
                filterSpinner.setLayoutParams(new ActionBar.LayoutParams(Gravity.END));
                Context context = getContext();
                // With filterItems null the spinner gets no adapter and no listener.
                if (context != null && filterItems != null) {
                    ArrayList<String> foundItems = new ArrayList<>();
                    for (FilterItem item : filterItems) {
                        foundItems.add(item.name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                            R.layout.filter_dropdown_item, foundItems);
                    filterSpinner.setAdapter(dataAdapter);
                    filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // The spinner also reports its current selection through this
                            // listener, for example after setSelection below, so comparing with
                            // selectedFilter stops a reload when nothing changed.
                            if (selectedFilter != position) {
                                showProgress();
                                FilterItem item = filterItems.get(position);
                                sourceId = item.id;
                                filterSource.setSelectedId(sourceId);
                                setDataSource(filterSource.getDataSource());
                                // selectedFilter is 0 only while the toolbar is rebuilt, so
                                // canShowFilter judges it as the default entry; with filterActive
                                // true that call installs no reset handler. The real position is
                                // stored right after.
                                selectedFilter = 0;
                                pendingTitle = null;
                                resetToolbarTitle(true);
                                selectedFilter = position;
                                invalidateAdapterData();
                                loadItems(false);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    if (filterSpinner != null) {
                        // Guards the index against the adapter size, e.g. a selectedFilter of 3
                        // with only two entries is not applied.
                        if (filterSpinner.getCount() > selectedFilter) {
                            filterSpinner.setSelection(selectedFilter);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "onCreateOptionsMenu", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Runs after the parent's nav-bar setup with withSideNav false, so the last nav-bar
            // flag can be set and a title stored while there was no toolbar is applied.
            resetToolbarTitle(false);
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "onViewCreated", e);
        }
    }

    /**
     * Needs filterSource set; it is installed as the navigation handler only when canShowFilter
     * holds, which needs filterItems, which setupFilter builds only from a source.
     */
    public void resetFilter(View view) {
        showProgress();
        sourceId = getDefaultFilterId();
        filterSource.setSelectedId(sourceId);
        setDataSource(filterSource.getDataSource());

        selectedFilter = 0;
        pendingTitle = null;


        resetToolbarTitle(true);
        if (filterSpinner != null) {
            // The spinner moves to 0 after selectedFilter is already 0, so its listener sees no
            // change and data loads only once, below.
            if (filterSpinner.getCount() > selectedFilter) {
                filterSpinner.setSelection(selectedFilter);
            }
        }
        invalidateAdapterData();
        loadItems(false);
    }

    protected void setToolbarTitle(String title) {
        try {
            // With a toolbar the title is applied now and nothing is kept pending; without one it
            // waits for resetToolbarTitle.
            if (toolbar != null) {
                pendingTitle = null;
                resetToolbarWithTitle(title, false);
                if (canShowFilter()) {
                    toolbar.setNavigationOnClickListener(this::resetFilter);
                }
            } else {
                pendingTitle = title;
            }
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "setToolbarTitle", e);
        }
    }

    /**
     * Sets the screen mode, its display config and the fallback title resource, then runs the
     * shared setup.
     */
    protected void setUpFilteredBase(int viewId, int defaultTitle, FilterDataSource<T> filterDS, View mainView, boolean compat, boolean allowRefresh) {
        try {
            viewMode = viewId;
            displayConfig = AppUtils.getDisplayConfig(viewMode);
            defaultTitleRes = defaultTitle;

            setUpFilteredBaseInternal(filterDS, mainView, compat, allowRefresh, false);
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "setUpFilteredBase", e);
        }
    }

    protected void setUpFilteredBaseExtended(int viewId, int defaultTitle, FilterDataSource<T> filterDS, View mainView, boolean compat, boolean allowRefresh, boolean useRefreshId) {
        try {
            viewMode = viewId;
            displayConfig = AppUtils.getDisplayConfig(viewMode);
            defaultTitleRes = defaultTitle;
            setUpFilteredBaseInternal(filterDS, mainView, compat, allowRefresh, useRefreshId);
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "setUpFilteredBase", e);
        }
    }

    protected void setUpFilteredBaseInternal(FilterDataSource<T> filterDS, View mainView, boolean compat, boolean allowRefresh, boolean useRefreshId) {
        try {
            filterSource = filterDS;
            // A null filterDS throws here; the error is logged and setUpBase does not run.
            sourceId = filterSource.getSelectedId();
            // Retry is on, so an empty cached list starts a forced load, and the list is never
            // mapped.
            setUpBase(compat, mainView, filterSource.getDataSource(),
                    filterSource.getAdapter(), true, allowRefresh, true, false);
        } catch (Throwable e) {
            Logger.logError(filterLogTag, "setUpFilteredBase", e);
        }
    }
}
