/*
 * Shows the skip-hot news list as a horizontal strip on the home screen, using the same shared
 * latest-items base as the other home news strips. onCreateView binds the layout to the cached
 * skip news source, onViewCreated attaches a horizontal layout manager and the skip news adapter,
 * and onStart redraws from the list already held. New data comes from a news load task started
 * with its last flag set to true; the task's listener re-binds the skip news cache and refreshes.
 * The skiphot broadcast sets loadNext and calls internalDataUpdate. Visibility and the headline
 * target both use section 60.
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
import ro.bravatra.radio.unique.adapters.home.news.SkipNewsAdapter;
import ro.bravatra.radio.unique.fragments.home.modules.LatestBaseFragment;

public class LatestSkipNewsFragment extends LatestBaseFragment<LiteNewsItem> {
    // lifecycle methods
    @Override
    protected IntentFilter createIntentFilter() {
        // The base filter is kept so the base class still gets its own actions, and only the
        // skiphot list action is added.
        IntentFilter filter = super.createIntentFilter();

        filter.addAction("ro.bravatra.radio.impuls.fragment.update.news.skiphot.list");

        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // The null checks come before the base call, so the base handler never receives a null
        // intent or an empty action.
        if (intent == null) return;

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;

            // Every non-empty action reaches the base handler first, whether or not this fragment
            // acts on it.
            super.onReceiveBroadcast(context, intent);

            boolean update = false;

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.news.skiphot.list": {
                    update = true;
                    // The inherited loadNext flag is set before internalDataUpdate runs, so that
                    // call already sees it as true.
                    loadNext = true;
                    break;
                }
            }

            if (update) {
                internalDataUpdate();
            }
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "onReceiveBroadcast", ex);
        }
    }

    @Override
    public boolean getExtraConditionToShow() {
        try {
            // If the section check throws, the error is logged and the method returns false, which
            // hides the strip.
            return AppUtils.isSectionEnabled(60);
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "getExtraConditionToShow", ex);
        }

        return false;
    }

    @Override
    public String getHeadlineText() {
        AppConfig config = CacheClearer.getInstance().getConfig();

        // Only a missing config falls back to the drawer news string; a config whose skip news
        // title is null still returns that null.
        return config != null ? config.skipNewsTitle : App.getInstance().getString(R.string.drawer_news);
    }

    @Override
    public View.OnClickListener getHeadlineClickListener() {
        // The host is cast to MainActivity only when the headline is clicked, so a different host
        // fails at that moment.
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
                    setDataSource(CacheManager.getSkipNews());
                    // setDataSource points at the cached skip news before quickRefresh receives
                    // the task result; the updated flag passed to the listener is ignored.
                    quickRefresh(result, false, true);
                }
            };

            // Here the task's last argument is true, and the listener receives its result.
            NewsLoadTask task = new NewsLoadTask(getContext(), listener, true, true);
            task.execute();
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "internalDataGet", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            root = inflater.inflate(R.layout.fragment_latest, container, false);
            // viewReady is set only after inflation and base setup both succeed; if either throws,
            // the error is logged and null is returned.
            setUpBaseRoot(root, CacheManager.getSkipNews());

            viewReady = true;
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "onCreateView", ex);
            return null;
        }

        return root;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();

            // Each start redraws from the instance list without loading anything.
            quickRefresh(getInstanceList(), false, false);
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "onStart", ex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // The horizontal layout manager and skip news adapter are only attached under
            // MainActivity with a recycler view present.
            if (activity instanceof MainActivity && recyclerView != null) {
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                Context ctx = activity.getApplicationContext();
                // The layout manager is built with the application context rather than the
                // activity.
                RecyclerView.LayoutManager llm = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(llm);

                RecyclerView.Adapter<?> adapter = new SkipNewsAdapter();
                recyclerView.setAdapter(adapter);
            }
        } catch (Throwable ex) {
            Logger.error("LatestSkipNewsFragment", "onViewCreated", ex);
        }
    }
}
