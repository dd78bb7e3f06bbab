/*
 * Filtered list of DJs backed by the cache. The selected filter index is stored in preferences, so
 * it persists between uses of the fragment. DjsLoadTask loads the data using the current index:
 * loadItems starts a fresh load from page 0, and loadPage fetches later pages, and both report to
 * the inherited dataListener. Whether results are new or already cached, the base handles them
 * first, and then the list scrolls to the first DJ on the current schedule. A filter change
 * reloads the list, and the DJs update broadcast replays the list already held through onResult.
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

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import common.radio.library.core.callbacks.DataCallbacks;
import common.radio.library.core.callbacks.IndexCallbacks;
import lib.radio.app.core.model.entities.items.FilterItem;
import common.radio.library.core.tasks.lists.DjsLoadTask;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.adapters.lists.DjsAdapter;
import ro.bravatra.radio.unique.ui.holders.ListItem;
import ro.bravatra.radio.unique.fragments.base.BaseFilteredFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class DjsFragment extends BaseFilteredFragment<LiteDjItem> implements DataCallbacks<LiteDjItem>, IndexCallbacks {
    // lifecycle methods
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = super.createIntentFilter();

        filter.addAction("ro.bravatra.radio.impuls.fragment.update.djs.list");

        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;

            // The base handler sees every non-empty action before this switch.
            super.onReceiveBroadcast(context, intent);

            boolean update = false;

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.djs.list": {
                    update = true;
                    break;
                }
            }

            if (update) {
                // Replays the list already held through onResult, so the base rebinds it and the
                // scroll to the scheduled DJ runs again; no task is started.
                onResult(getInstanceList());
            }
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "onReceiveBroadcast", ex);
        }
    }

    // internal methods
    @Override
    protected void loadPage(int page) {
        // The task receives both the page to load and the current filter index.
        int filter = getCurrentIndex();

        // Loading a next page never forces a reload.
        boolean force = false;

        new DjsLoadTask(getContext(), dataListener, force, page, filter).execute();
    }

    @Override
    protected void loadItems(boolean force) {
        // Unlike loadPage, this load lets the caller decide whether it is forced.
        int filter = getCurrentIndex();
        // A plain load always passes 0 as the page.
        int page = 0;

        new DjsLoadTask(getContext(), dataListener, force, page, filter).execute();
    }

    @Override
    public void invalidateAdapterData() {
        try {
            // Only re-applies the scroll to the scheduled DJ; the adapter's data is left as it is.
            setRelatedSelected(getInstanceList());
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "invalidateAdapterData", ex);
        }
    }

    @Override
    public void onIndexChanged(int position) {
        // The position argument is ignored; the reload relies on getCurrentIndex, which
        // getDataSource and both load methods read from preferences.
        reloadList();
    }

    @Override
    public void onResult(ArrayList<LiteDjItem> result) {
        try {
            super.onResult(result);
            setRelatedSelected(result);
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "onResult", ex);
        }
    }

    @Override
    public void onResultExisting(ArrayList<LiteDjItem> result) {
        try {
            super.onResultExisting(result);
            setRelatedSelected(result);
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "onResultExisting", ex);
        }
    }

    private void setRelatedSelected(ArrayList<LiteDjItem> items) {
        try {
            // A null or empty list has nothing to scroll to.
            if (items == null || items.size() <= 0) return;

            // get schedule/current dj
            LiteScheduleItem schedule = ActivityUtils.getCurrentSchedule();
            if (schedule == null) return;

            // find the item
            int position = -1;
            int index = 0;

            // Takes the first DJ in list order that the schedule includes; for items [A, B, C] and
            // a schedule holding B and C, position becomes 1.
            for (LiteDjItem dj : items) {
                if (schedule.hasDj(dj.id)) {
                    position = index;
                    break;
                }
                index++;
            }

            // scroll to item
            if (recyclerView != null && position != -1) {
                recyclerView.scrollToPosition(position);
            }
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "setRelatedSelected", ex);
        }
    }

    // public getters
    @Override
    public RecyclerView.Adapter<ListItem> createAdapter() {
        return new DjsAdapter(getContext(), this, this);
    }

    @Override
    public DataSource<LiteDjItem> getDataSource() {
        // Each filter index has its own cached source, so changing the index changes which list is
        // returned.
        return CacheManager.getDjs(getCurrentIndex());
    }

    @Override
    public DataSource<FilterItem> getSecondaryDataSource() {
        // filter secondary
        return CacheManager.getDjFilters();
    }

    @Override
    public void saveCurrentIndex(int value) {
        PreferenceUtils.putInt(getContext(), "_currentFragmentDjs", value);
    }

    @Override
    public int getCurrentIndex() {
        // Returns -1 when no index has been saved yet, and that value is passed unchanged to the
        // cache and the tasks.
        return PreferenceUtils.getInt(getContext(), "_currentFragmentDjs", -1);
    }

    @Override
    public String getAllFilterLabel() {
        return App.getInstance().getString(R.string.filter_all);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            // The base view is created only for its side effects; its return value is dropped and
            // this fragment's own layout is inflated instead.
            super.onCreateView(inflater, container, savedInstanceState);

            root = inflater.inflate(R.layout.fragment_list_with_toolbar, container, false);

            // Set before setUpFilteredBaseExtended runs, so the flag is already true during that
            // setup.
            filterActive = true;
            boolean instantLoad = true;

            // Passes 30 and the DJs title along with this fragment as the callbacks, with
            // instantLoad set to true.
            setUpFilteredBaseExtended(30, R.string.drawer_djs, this, root, instantLoad, true, false);
        } catch (Throwable ex) {
            Logger.error("DjsFragment", "onCreateView", ex);
            // On failure the error view is shown and null is returned, so no layout is attached.
            showErrorLoading();
            return null;
        }

        return root;
    }
}
