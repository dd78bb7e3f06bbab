/*
 * Shows the schedule list for a filter id saved in preferences under "_currentFragmentSchedule",
 * with 0 as the default. Full loads and page loads both run ScheduleLoader with that id and hand
 * results to dataListener. onResult and onResultExisting pass each list to the base class and then
 * scroll it. A broadcast with the schedule update action sends the current instance list back
 * through onResult. When the stored filter is 0 the list scrolls to the first item marked
 * selected; any other filter scrolls to the top.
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

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.app.core.data.source.DataSource;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.base.common.listeners.ItemListener;
import lib.radio.base.common.listeners.PositionListener;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.core.common.network.loaders.ScheduleLoader;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ui.adapters.ScheduleAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;

public class ScheduleFragment extends BaseFilteredFragment<LiteScheduleItem> implements ItemListener<LiteScheduleItem>, PositionListener {

    /** Scroll to the selected item
     *
     * @param items list of schedule items */
    private void scrollToSelected(ArrayList<LiteScheduleItem> items) {
        // Errors while scrolling are logged and swallowed, so a failed scroll never escapes
        // onResult or invalidateAdapterData.
        try {
            final int currentFragment = getCurrentFragment();
            // Scroll to the selected item
            if (currentFragment == 0) {
                // The target starts at the top and stays 0 if no item is selected. Example: for
                // items [a, b(selected), c] the scan stops with i = 1, so the list scrolls to
                // position 1.
                int position = 0;
                if (items != null && items.size() > 0) {
                    // i counts the items before the first selected one; the break keeps the first
                    // match when several are selected.
                    int i = 0;
                    for (LiteScheduleItem item : items) {
                        if (item.selected) {
                            position = i;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (recyclerView != null) recyclerView.scrollToPosition(position);
                } else {
                    // A null or empty list scrolls to the top.
                    recyclerView.scrollToPosition(0);
                }
            } else {
                // Only filter 0 gets the scroll to the selected item; every other filter starts at
                // the top.
                recyclerView.scrollToPosition(0);
            }
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "setRelatedSelected", t);
        }
    }

    // OVERRIDDEN BASE METHODS ---------------------------------------------------------------------

    @Override
    protected IntentFilter createIntentFilter() {
        // Keeps the base class's actions and adds the schedule update action, so that broadcast
        // reaches onReceiveBroadcast.
        IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.schedule.list");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;
        try {
            final String action = intent.getAction();
            // Intents with a null or empty action are dropped before the base class sees them.
            if (action == null || action.isEmpty()) return;
            // The base class handles every broadcast first. The schedule update action then
            // resends the instance list through onResult, which also runs the scroll again.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.schedule.list":
                    onResult(getInstanceList());
                    break;
            }
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "onReceiveBroadcast", t);
        }
    }

    @Override
    protected void loadPage(int page) {
        final int currentFragment = getCurrentFragment();
        // A next page always loads with isNew false and the stored filter. loadItems passes 0 as
        // the page instead.
        new ScheduleLoader(getContext(), dataListener, false, page, currentFragment).execute();
    }

    @Override
    protected void loadItems(boolean isNew) {
        final int currentFragment = getCurrentFragment();
        // A full load always starts at page 0; isNew is passed through to the loader unchanged.
        new ScheduleLoader(getContext(), dataListener, isNew, 0, currentFragment).execute();
    }

    @Override
    public void invalidateAdapterData() {
        try {
            // Does not reload anything; it only repeats the scroll on the list already held.
            scrollToSelected(getInstanceList());
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "invalidateAdapterData", t);
        }
    }

    // METHODS FOR POSITION LISTENER ---------------------------------------------------------------

    @Override
    public void callMethod(int position) {
        // The position is ignored, and any callback from the adapter triggers a full reload.
        reloadData();
    }

    // METHODS FOR DATA LISTENER -------------------------------------------------------------------

    @Override
    public void onResult(ArrayList<LiteScheduleItem> items) {
        try {
            // The base class handles the list first, and the scroll runs afterwards on the same
            // list.
            super.onResult(items);
            scrollToSelected(items);
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "onResult", t);
        }
    }

    @Override
    public void onResultExisting(ArrayList<LiteScheduleItem> items) {
        try {
            super.onResultExisting(items);
            scrollToSelected(items);
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "onResultExisting", t);
        }
    }

    // METHODS FOR INSTANCIATING THE ADAPTER AND GETTING DATA --------------------------------------

    @Override
    public RecyclerView.Adapter<ListItem> createAdapter() {
        // The fragment is passed as both the item listener and the position listener it
        // implements.
        return new ScheduleAdapter(getContext(), this, this);
    }

    @Override
    public DataSource<LiteScheduleItem> getDataSource() {
        // The cached list is keyed by the stored filter id, so saving another filter switches the
        // data source.
        return CacheManager.getScheduleItems(getCurrentFragment());
    }

    @Override
    public DataSource<FilterItem> createExtraDataSource() {
        return CacheManager.getScheduleFilters();
    }

    @Override
    public void saveCurrentFragment(int filter) {
        // Writes the same key that getCurrentFragment reads, so the next load, data source and
        // title use this filter.
        PreferenceUtils.putInt(getContext(), "_currentFragmentSchedule", filter);
    }

    @Override
    public int getCurrentFragment() {
        // Falls back to 0 when nothing is saved, which matches getDefaultFilterId.
        return PreferenceUtils.getInt(getContext(), "_currentFragmentSchedule", 0);
    }

    @Override
    public String getFilterTitle() {
        // The title is the name of the stored filter.
        return AppUtils.getFilterName(App.getInstance(), getCurrentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            final View view = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);
            filterActive = true;
            setUpFilteredBaseExtended(40, R.string.drawer_schedule, this, view, false, true, false);
            return view;
        } catch (Throwable t) {
            Logger.error("ScheduleFragment", "onCreateView", t);
            // On failure the error state is shown and null is returned, so the fragment has no
            // view.
            showErrorLoading();
            return null;
        }
    }

    @Override
    public int getDefaultFilterId() {
        return 0;
    }
}
