/*
 * Home module listing videos vertically, shown only while section 150 is enabled. A videos
 * home-list broadcast sets loadNext and runs internalDataUpdate, so refreshList reaches
 * internalDataGet. The VideosLoader callback then sets videosSource(-2L) and overwrites the
 * adapter through quickRefresh, while onStart redraws cached videos without overwriting.
 * VideoListAdapter reports taps back through onVideoSelected, which opens the video either at once
 * or after an ad from navigationHost is closed.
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

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.core.common.network.loaders.VideosLoader;
import lib.radio.core.common.ui.OnVideoSelectedListener;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.ui.home.adapters.VideoListAdapter;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class LatestVideosFragment extends LatestBaseFragment<LiteVideo> implements OnVideoSelectedListener<LiteVideo> {
    private static final String logTag = "LatestVideosFragment";

    @Override
    protected IntentFilter createIntentFilter() {
        // Adds the videos home-list update to the base class's config finish action.
        final IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.videos.home.list");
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
            // The base handles config actions first. A videos update then sets loadNext so that
            // the following refreshList calls VideosLoader rather than reusing the cache.
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.videos.home.list":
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
            // Any throwable yields false and keeps the module hidden.
            return AppUtils.isSectionEnabled(150); //show fragment here or not for this content section
        } catch (Throwable e) {
            Logger.error(logTag, "getExtraConditionToShow", e);
        }
        return false;
    }

    @Override
    public String getHeadlineText() {
        // The home cache's videos title wins when present, else the drawer_latest_videos string.
        if (CacheClearer.getHomeCache().get() != null) {
            return CacheClearer.getHomeCache().get().videosTitle;
        }
        return App.getAppContext().getString(R.string.drawer_latest_videos);
    }

    @Override
    public View.OnClickListener getHeadlineClickListener() {
        // Opens section 150, the id that also decides whether the module shows.
        return (View v) ->
                ((MainActivity) activity).openSection(150, true);
    }

    @Override
    public void internalDataGet() {
        try {
            final ListCallback<LiteVideo> callback = new ListCallback<LiteVideo>() {
                @Override
                public void onListLoaded(final ArrayList<LiteVideo> items, final boolean refreshed) {
                    // Re-applies videosSource(-2L), the source given at setup, then overwrites the
                    // adapter with the loaded videos.
                    setDataSource(CacheManager.videosSource(-2L));
                    quickRefresh(items, false, true);
                }
            };
            // Reached when refreshList found no cached videos, or was told to load anew.
            new VideosLoader(getContext(), callback, true, -2L).execute();
        } catch (Throwable e) {
            Logger.error(logTag, "internalDataGet", e);
        }
    }

    @Override
    public void onVideoSelected(final LiteVideo liteVideo) {
        try {
            final String id = liteVideo.videoId;
            // The ad path is taken only when navigationHost exists and reports itself available
            // for this context; otherwise the video opens at once.
            if (navigationHost != null && navigationHost.isAvailable(getContext())) {
                // the video opens from the ad callback
                this.navigationHost.showAd(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // The isGoogleAdAudioRunning preference is cleared before the video opens.
                        // LatestVideosFragment.this is needed because inside AdListener plain this
                        // is the listener.
                        PreferenceUtils.putBoolean(LatestVideosFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                        ActivityUtils.openVideo(LatestVideosFragment.this.getActivity(), liteVideo.videoId, liteVideo.title,
                                "", R.string.analytics_location_latest_videos);
                    }
                });
            } else {
                // Opens with the same arguments as the ad path: video id, title, an empty string
                // and the latest-videos analytics location.
                ActivityUtils.openVideo(getActivity(), liteVideo.videoId, liteVideo.title,
                        "", R.string.analytics_location_latest_videos);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "callMethod", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            final View v = inflater.inflate(R.layout.fragment_latest, container, false);
            setUpBaseRoot(v, CacheManager.videosSource(-2L));
            // viewReady is set only after setUpBaseRoot, so quickRefresh does nothing while setup
            // is incomplete.
            this.viewReady = true;
            return v;
        } catch (Throwable e) {
            Logger.error(logTag, "onCreateView", e);
            // The error view is shown and null returned, leaving viewReady false.
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Each start redraws the cached videos with overwrite false.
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
                    // The adapter gets this fragment as its OnVideoSelectedListener, so taps
                    // arrive in onVideoSelected.
                    recyclerView.setAdapter(new VideoListAdapter(this));
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onViewCreated", e);
        }
    }

    @Override
    public int getColumnCount() {
        // quickRefresh passes this 5 to setItems as the column count.
        return 5;
    }
}
