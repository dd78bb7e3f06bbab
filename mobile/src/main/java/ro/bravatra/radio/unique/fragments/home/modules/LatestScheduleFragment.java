/*
 * Home module showing schedule items in a horizontal strip, shown only while section 40 is
 * enabled. A schedule list broadcast sets loadNext and runs internalDataUpdate, whose refreshList
 * reaches internalDataGet. The ScheduleLoader callback then sets scheduleSource(0L) and overwrites
 * the adapter through quickRefresh, while onStart redraws cached items without overwriting. With
 * no getColumnCount override, setItems receives the base class's -1.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.network.loaders.ScheduleLoader;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ui.home.adapters.ScheduleListAdapter;

public class LatestScheduleFragment extends LatestBaseFragment<LiteScheduleItem> {
    private static final String logTag = "LatestScheduleFragment";

    @Override
    protected IntentFilter createIntentFilter() {
        // Adds the schedule list update to the base class's config finish action.
        final IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.schedule.list");
        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            final String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            // After the base handles config actions, a schedule update sets loadNext first, so
            // refreshList loads through ScheduleLoader instead of showing cached items.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.schedule.list":
                    loadNext = true;
                    internalDataUpdate();
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onReceiveBroadcast", e);
        }
    }

    @Override
    public boolean getExtraConditionToShow() {
        try {
            // A throwable here yields false, and the module stays hidden.
            return AppUtils.isSectionEnabled(40); //show fragment here or not for this content section
        } catch (Throwable e) {
            Logger.error(logTag, "getExtraConditionToShow", e);
        }
        return false;
    }

    @Override
    public String getHeadlineText() {
        // Uses the home cache's schedule title when that cache holds a value, else the
        // drawer_schedule string.
        if (CacheClearer.getHomeCache().get() != null) {
            return CacheClearer.getHomeCache().get().scheduleTitle;
        }
        return App.getAppContext().getString(R.string.drawer_schedule);
    }

    @Override
    public View.OnClickListener getHeadlineClickListener() {
        // Opens section 40, the same id that gates visibility; the cast to MainActivity happens
        // only at click time.
        return (View v) ->
                ((MainActivity) activity).openSection(40, true);
    }

    @Override
    public void internalDataGet() {
        try {
            final ListCallback<LiteScheduleItem> callback = new ListCallback<LiteScheduleItem>() {
                @Override
                public void onListLoaded(final ArrayList<LiteScheduleItem> scheduleItems, final boolean refreshed) {
                    // Re-applies scheduleSource(0L), the source given at setup, before the loaded
                    // items overwrite the adapter contents.
                    setDataSource(CacheManager.scheduleSource(0L));
                    quickRefresh(scheduleItems, false, true);
                }
            };
            // Reached when refreshList found no cached schedule items, or was told to load anew.
            new ScheduleLoader(getContext(), callback, true, 0L).execute();
        } catch (Throwable e) {
            Logger.error(logTag, "internalDataGet", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // The shared fragment_latest layout is used, and viewReady is set only once
            // setUpBaseRoot has run.
            final View v = inflater.inflate(R.layout.fragment_latest, container, false);
            setUpBaseRoot(v, CacheManager.scheduleSource(0L));
            this.viewReady = true;
            return v;
        } catch (Throwable e) {
            Logger.error(logTag, "onCreateView", e);
            // The error view is shown and null returned; viewReady stays false, so quickRefresh
            // does nothing.
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Every start redraws the cached schedule items without overwriting.
            quickRefresh(getInstanceList(), false, false);
        } catch (Throwable e) {
            Logger.error(logTag, "onStart", e);
        }
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        try {
            super.onViewCreated(v, savedInstanceState);
            final Activity activity = this.activity;
            if (activity instanceof MainActivity) {
                final Context context = activity.getApplicationContext();

                if (recyclerView != null) {
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    // Here the adapter takes a context rather than the fragment, and the
                    // horizontal layout manager makes the items scroll sideways.
                    recyclerView.setAdapter(new ScheduleListAdapter(getContext()));
                    final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onViewCreated", e);
        }
    }
}
