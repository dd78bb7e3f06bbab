/*
 * Home module for the latest tracks. getExtraConditionToShow is always true, so no section setting
 * hides it. Every quickRefresh call here redraws from getInstanceList, never from a list handed
 * in: tracks.list and images.list broadcasts trigger it, the second with the image tag.
 * internalDataGet's loader callback itself sends tracks.list. The column count for setItems
 * depends on whether the cached current track is flagged isPause or isPub. The adapter gets 5
 * columns on tablets and 3 otherwise, and the first draw happens in onViewCreated.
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

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.loaders.TracksLoader;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.MainActivity;
import ro.bravatra.radio.unique.ui.home.adapters.TrackListAdapter;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class LatestTracksFragment extends LatestBaseFragment<RadioTrackLite> {
    private static final String logTag = "LatestTracksFragment";

    @Override
    protected IntentFilter createIntentFilter() {
        // Besides the base class's config finish action, listens for track list and image list
        // updates.
        final IntentFilter intentFilter = super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.tracks.list");
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.images.list");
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
            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.tracks.list":
                    // Neither case sets loadNext: both redraw the cached list without overwriting,
                    // and only the images case passes the "image" tag to setItems.
                    quickRefresh(getInstanceList(), false, false);
                    break;
                case "ro.bravatra.radio.impuls.fragment.update.images.list":
                    quickRefresh(getInstanceList(), true, false);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onReceiveBroadcast", e);
        }
    }

    @Override
    public int getColumnCount() {
        // 1 when the current track is news or a commercial, 0 for a normal song
        int normalSong;
        try {
            // A null current track counts as a normal song.
            final RadioTrackLite currentTrack = (RadioTrackLite) CacheClearer.getCurrentTrackCache().get();
            if (currentTrack != null && (currentTrack.isPause || currentTrack.isPub)) {
                normalSong = 0;
            } else {
                normalSong = 1;
            }
        } catch (Throwable e) {
            // An exception is logged and falls back to the normal-song value.
            Logger.error("MetadataUtils", "isNormalSong", e);
            normalSong = 1;
        }
        // The XOR flips the flag. A track with isPub true gives 0 ^ 1 = 1, a normal song gives 1 ^
        // 1 = 0, and a thrown exception also ends at 0.
        return normalSong ^ 1;
    }

    @Override
    public boolean getExtraConditionToShow() {
        // Because this is always true, internalDataUpdate schedules refreshList and quickRefresh
        // only hides the module for an empty list or empty adapter.
        return true; //show fragment here or not for this content section
    }

    @Override
    public String getHeadlineText() {
        // The home cache's tracks title wins when present, else the drawer_tracks string.
        if (CacheClearer.getHomeCache().get() != null) {
            return CacheClearer.getHomeCache().get().tracksTitle;
        }
        return App.getAppContext().getString(R.string.drawer_tracks);
    }

    @Override
    public View.OnClickListener getHeadlineClickListener() {
        // Opens section 20, although no section check gates this module's visibility.
        return (View v) ->
                ((MainActivity) activity).openSection(20, true);
    }

    @Override
    public void internalDataGet() {
        try {
            final ListCallback<RadioTrackLite> callback = new ListCallback<RadioTrackLite>() {
                @Override
                public void onListLoaded(final ArrayList<RadioTrackLite> items, final boolean refreshed) {
                    // Re-applies tracksSource(), the source given at setup. The items argument is
                    // not drawn directly; the broadcast below leads back to quickRefresh through
                    // getInstanceList.
                    setDataSource(CacheManager.tracksSource());
                    // The loaded tracks are announced as a push's are: this strip redraws from
                    // them, and the on-air card learns of the latest track.
                    BroadcastUtils.sendBroadcast(getContext(), "ro.bravatra.radio.impuls.fragment.update.tracks.list");
                }
            };
            // Unlike the other modules' loaders, TracksLoader receives the current data source
            // along with the callback.
            new TracksLoader(getContext(), getDataSource(), callback, true).execute();
        } catch (Throwable e) {
            Logger.error(logTag, "internalDataGet", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            final View v = inflater.inflate(R.layout.fragment_latest, container, false);
            setUpBaseRoot(v, CacheManager.tracksSource());
            this.viewReady = true;
            return v;
        } catch (Throwable e) {
            // The exception is logged and null returned, so viewReady stays false.
            Logger.error(logTag, "onCreateView", e);
        }
        return null;
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        try {
            super.onViewCreated(v, savedInstanceState);
            final Activity activity = this.activity;
            if (activity instanceof MainActivity) {
                final Context context = activity.getApplicationContext();
                // This column count goes to TrackListAdapter and is separate from getColumnCount,
                // which quickRefresh passes to setItems.
                final int columns = (LayoutUtils.isTablet ? 5 : 3);

                if (recyclerView != null) {
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(new TrackListAdapter(columns));
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }

                //populate list of items
                quickRefresh(getInstanceList(), false, false);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onViewCreated", e);
        }
    }
}
