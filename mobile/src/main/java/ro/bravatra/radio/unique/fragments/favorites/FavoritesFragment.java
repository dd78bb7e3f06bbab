/*
 * Shows the favorites screen as a tab strip over a ViewPager, one tab per enabled content module,
 * each tab a list fragment from this package. onCreateView finds the views, registers the page
 * listener and the child lifecycle callbacks, and then calls setupTabs. A config-update broadcast
 * calls setupTabs again to rebuild the pages. On a rebuild the new tab fragments are queued in
 * reloadTabs, and the lifecycle callback makes each one load its list once its view is created.
 * The selected tab index is shared through preferences under one key: it is written on page change
 * and on save, and read back in setupTabs.
 */
package ro.bravatra.radio.unique.fragments.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.shared.app.model.config.settings.AppConfig;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.fragments.base.BaseListFragment;

/**
 * The fragment for Favorites
 */
public class FavoritesFragment extends BaseCompatFragment {

    /**
     * Pairs a tab's page fragment with the title shown on its tab; entries are built only in
     * setupTabs.
     */
    static class TabEntry {
        public Fragment fragment;
        public String title;
    }

    /**
     * Serves the prebuilt TabEntry fragments in list order, so pager position n is items.get(n).
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while the other
     * pages stay started.
     */
    static class FavoritesPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<TabEntry> items;

        FavoritesPagerAdapter(FragmentManager fm, ArrayList<TabEntry> items) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.items = items;
        }

        @Override
        public int getCount() {
            if (this.items != null) {
                return this.items.size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in setupTabs rather than a new one, so the fragment queued
            // in reloadTabs is the same one the pager adds.
            return this.items.get(position).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.items.get(position).title;
        }
    }


    /**
     * Module flags, recomputed at the start of every setupTabs call.
     */
    private boolean tracksEnabled = false;
    private boolean schedulesEnabled = false;
    private boolean podcastsEnabled = false;
    private boolean videosEnabled = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /** The tabs of a rebuild, which load their lists once their views are made. */
    private final ArrayList<Fragment> reloadTabs = new ArrayList<>();

    /**
     * Registered non-recursively on the child manager, so it sees the pager's tab fragments but
     * not fragments nested inside them.
     */
    private final FragmentManager.FragmentLifecycleCallbacks tabsCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            try {
                // remove returns true only the first time for a queued fragment, so each rebuilt
                // tab loads once and not on every later view creation. The cast holds because all
                // four tab classes extend BaseListFragment.
                if (reloadTabs.remove(f)) {
                    ((BaseListFragment<?>) f).onInternetOn();
                }
            } catch (Throwable t) {
                Logger.error("FavoritesFragment", "onFragmentViewCreated", t);
            }
        }
    };

    /**
     * Initialize the tabs according to the configuration
     */
    private void setupTabs() {
        try {
            tracksEnabled = AppUtils.isModuleEnabled(20);
            podcastsEnabled = AppUtils.isModuleEnabled(50);
            schedulesEnabled = AppUtils.isModuleEnabled(40);
            videosEnabled = AppUtils.isModuleEnabled(150);


            // With no module enabled, the strip is hidden, the empty view is shown and no new
            // adapter is set.
            if (!tracksEnabled && !schedulesEnabled && !podcastsEnabled && !videosEnabled) {
                tabLayout.setVisibility(View.GONE);
                showEmptyView();
                return;
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }

            AppConfig config = CacheClearer.getInstance().getConfig();
            // Tabs are added in a fixed order (tracks, podcasts, videos, schedule), whatever the
            // order the flags were read in. With only tracks and schedule enabled, tracks is index
            // 0 and schedule is index 1.
            ArrayList<TabEntry> items = new ArrayList<>();

            if (tracksEnabled) {
                TabEntry tab = new TabEntry();
                tab.fragment = new FavoritesTracksFragment();
                tab.title = config.tracksTitle;
                items.add(tab);
            }

            if (podcastsEnabled) {
                TabEntry tab = new TabEntry();
                tab.fragment = new FavoritesPodcastsFragment();
                tab.title = config.podcastsTitle;
                items.add(tab);
            }

            if (videosEnabled) {
                TabEntry tab = new TabEntry();
                tab.fragment = new FavoritesVideosFragment();
                tab.title = config.videosTitle;
                items.add(tab);
            }

            if (schedulesEnabled) {
                TabEntry tab = new TabEntry();
                tab.fragment = new FavoritesScheduleFragment();
                tab.title = config.scheduleTitle;
                items.add(tab);
            }

            // A rebuild's tabs replace tabs that showed the lists: they show them anew, loaded.
            reloadTabs.clear();
            // A null adapter means the first build after onCreateView, which queues nothing. An
            // existing adapter marks a rebuild, and every new tab is queued for onInternetOn.
            if (viewPager.getAdapter() != null) {
                for (TabEntry entry : items) {
                    reloadTabs.add(entry.fragment);
                }
            }
            // Fresh fragment instances, with titles read from the current config, replace the old
            // adapter, so a config update changes both the set of tabs and their labels.
            FavoritesPagerAdapter pager = new FavoritesPagerAdapter(getChildFragmentManager(), items);
            viewPager.setAdapter(pager);
            // Links the strip to the pager now, so the saved tab exists before the screen is attached.
            tabLayout.setupWithViewPager(viewPager);
            // Restores the index saved when the tab changed, default 0. If fewer tabs exist now
            // than when it was saved, getTabAt returns null.
            TabLayout.Tab tab = tabLayout.getTabAt(PreferenceUtils.getInt(getContext(), "_currentFramentFavorites", 0));
            // The saved value is a position, not a tab kind. If index 1 was videos before and the
            // tabs change, index 1 now selects whichever tab sits second.
            tabLayout.selectTab(tab, true);
            showDetails();

        } catch (Throwable t) {
            // Any failure is logged, and the steps that ran before it stay in effect.
            Logger.error("FavoritesFragment", "initTabs", t);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only the config-update-finished action is listed, which is the one onReceiveBroadcast
        // acts on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            // A null action would make the string switch throw, so a null or empty action returns
            // early.
            if (action == null || action.isEmpty()) {
                return;
            }
            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // Rebuilds every tab with new fragment instances, each of which reloads its
                    // list through reloadTabs.
                    setupTabs();
                    break;

            }
        } catch (Throwable t) {
            Logger.error("FavoritesFragment", "onReceiveBroadcast", t);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            super.setDisplayConfig(70, R.string.drawer_favorites);
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.tabs_fragment, container, false);
            setUpBase(rootView);

            tabLayout = rootView.findViewById(R.id.tab_layout);
            tabLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
            // mutate() gives this view its own drawable state, so setting alpha to 255 (fully
            // opaque) does not change other views that share the same color drawable.
            tabLayout.getBackground().mutate().setAlpha(255);

            viewPager = rootView.findViewById(R.id.fragment_pager);
            // The chosen tab is remembered as it changes, for the next time the screen opens.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    try {
                        // Uses the same key that setupTabs reads and onSaveInstanceState writes.
                        PreferenceUtils.putInt(getContext(), "_currentFramentFavorites", position);
                    } catch (Throwable t) {
                        Logger.error("FavoritesFragment", "onPageSelected", t);
                    }
                }
            });
            // Unregistering first keeps a single registration of this callback object when the
            // view is created again for this instance, so a queued tab is not handled twice.
            getChildFragmentManager().unregisterFragmentLifecycleCallbacks(tabsCallbacks);
            getChildFragmentManager().registerFragmentLifecycleCallbacks(tabsCallbacks, false);

            // Runs after the views and the page listener are in place, because setupTabs uses
            // tabLayout and viewPager and its tab selection can reach the page listener.
            setupTabs();

            return rootView;
        } catch (Throwable me) {
            Logger.error("FavoritesFragment", "onCreateView", me);
            showErrorLoading();
            // On failure the error state is shown and no view is returned.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Kept in preferences rather than outState, so a later instance of this fragment
            // restores the tab in setupTabs. An instance kept on the back stack has no view: its
            // tabs are an earlier visit's, and the one last chosen stays.
            if (getView() != null) {
                PreferenceUtils.putInt(getContext(), "_currentFramentFavorites", tabLayout.getSelectedTabPosition());
            }
        } catch (Throwable me) {
            Logger.error("FavoritesFragment", "onSaveInstanceState", me);
        }
    }
}
