/*
 * Shows the hot news list as a horizontal strip on the home screen, on top of the shared
 * latest-items base fragment. onCreateView binds the layout to the cached hot news source,
 * onViewCreated attaches a horizontal layout manager and the hot news adapter, and onStart redraws
 * from the list already held. New data comes from a news load task whose listener re-binds the
 * cached source and refreshes the strip. The hot-list broadcast sets loadNext and calls
 * internalDataUpdate. Whether the strip shows depends on section 60 being enabled, and the
 * headline opens that same section.
 */
package ro.bravatra.radio.unique.fragments.home.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.shared.app.model.config.settings.AppConfig;
import kit.radio.core.common.utils.AppUtils;
import common.radio.library.core.tasks.lists.NewsLoadTask;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.adapters.home.news.HotNewsAdapter;
import ro.bravatra.radio.unique.fragments.home.modules.LatestBaseFragment;

public class LatestHotNewsFragment extends LatestBaseFragment<LiteNewsItem> {
    // lifecycle methods
    @Override
    protected IntentFilter createIntentFilter() {
        // Starts from the base filter so the base class still receives its own actions; only the
        // hot-list action is added here.
        IntentFilter filter = super.createIntentFilter();

        filter.addAction("ro.bravatra.radio.impuls.fragment.update.news.hot.list");

        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // A null intent returns before the try block, and a null or empty action returns before
        // the base handler ever sees the broadcast.
        if (intent == null) return;

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;

            // The base handler runs for every non-empty action, including ones this fragment
            // ignores, so its own actions keep working.
            super.onReceiveBroadcast(context, intent);

            boolean update = false;

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.news.hot.list": {
                    update = true;
                    // loadNext is an inherited flag, and it is already true by the time
                    // internalDataUpdate runs.
                    loadNext = true;
                    break;
                }
            }

            if (update) {
                internalDataUpdate();
            }
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "onReceiveBroadcast", ex);
        }
    }

    @Override
    public boolean getExtraConditionToShow() {
        try {
            // An exception from the section check is logged and turns into false, so the strip
            // stays hidden.
            return AppUtils.isSectionEnabled(60);
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "getExtraConditionToShow", ex);
        }

        return false;
    }

    @Override
    public String getHeadlineText() {
        AppConfig config = CacheClearer.getInstance().getConfig();

        // When a config exists, its hot news title is used as it stands, even if that title is
        // null; only a missing config falls back to the drawer news string.
        return config != null ? config.hotNewsTitle : App.getInstance().getString(R.string.drawer_news);
    }

    @Override
    public View.OnClickListener getHeadlineClickListener() {
        // The cast runs at click time, not when the listener is built, so a host that is not
        // MainActivity throws only once the headline is tapped.
        return v -> ((MainActivity)activity).showSection(60, true);
    }

    // internal methods
    @Override
    public void internalDataGet() {
        try {
            ResultListener<LiteNewsItem> listener = new ResultListener<LiteNewsItem>() {
                @Override
                public void onResult(ArrayList<LiteNewsItem> result, boolean updated) {
                    // refresh
                    setDataSource(CacheManager.getHotNews());
                    // The cached hot news source is set before quickRefresh gets the fresh result,
                    // so the refresh runs against the updated source; the task's updated flag is
                    // not read.
                    quickRefresh(result, false, true);
                }
            };

            // An error while building or starting the task is logged, and the list stays as it
            // was.
            NewsLoadTask task = new NewsLoadTask(getContext(), listener, true, false);
            task.execute();
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "internalDataGet", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            root = inflater.inflate(R.layout.fragment_latest, container, false);
            // viewReady becomes true only after both the inflation and the base setup succeed; on
            // failure the error is logged and null is returned.
            setUpBaseRoot(root, CacheManager.getHotNews());

            viewReady = true;
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "onCreateView", ex);
            return null;
        }

        return root;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();

            // Each start redraws from the instance list already held, without starting a load.
            quickRefresh(getInstanceList(), false, false);
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "onStart", ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // The layout manager and adapter are set only when the host is MainActivity and a
            // recycler view exists; otherwise the list keeps whatever the base set up.
            if (activity instanceof MainActivity && recyclerView != null) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                Context ctx = activity.getApplicationContext();
                RecyclerView.LayoutManager llm = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llm);

                RecyclerView.Adapter<?> adapter = new HotNewsAdapter();
                recyclerView.setAdapter(adapter);
            }
        } catch (Throwable ex) {
            Logger.error("LatestHotNewsFragment", "onViewCreated", ex);
        }
    }
}
