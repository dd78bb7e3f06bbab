/*
 * Contact screen that shows contact pages in tabs on a ViewPager. onCreateView inflates the tab
 * layout, styles the tab bar and calls initTabs. initTabs builds a station tab and a general tab
 * when the station cache holds more than one station, or only the general tab otherwise, and then
 * reselects the tab position saved in preferences. onSaveInstanceState writes the selected
 * position back under the same key. A single-station update broadcast renames the first tab to the
 * current station details name and selects it.
 */
package ro.bravatra.radio.unique.fragments.contact;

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

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.common.base.model.entities.details.StationDetails;
import lib.radio.common.base.model.entities.stations.Station;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class ContactFragment extends BaseCompatFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void initTabs() {
        try {
            // Stays empty when the cache has no current station, leaving the station tab untitled.
            String title = "";
            Station station = CacheManager.getStationsCache().getCurrent();
            if (station != null)
                title = station.name;

            // A missing or empty station list is treated like several stations
            boolean hasMultipleStations = true;
            ArrayList<Station> stations = CacheManager.getStationsCache().getAll();
            // For example, one cached station gives only the general tab and three give both tabs.
            if (stations != null && stations.size() > 0)
                hasMultipleStations = stations.size() > 1;

            ArrayList<Tab> tabs = new ArrayList<>();
            if (hasMultipleStations) {
                Tab tab = new Tab();
                tab.fragment = new ContactStationFragment();
                tab.title = title;
                tabs.add(tab);

                tab = new Tab();
                tab.fragment = new ContactGeneralFragment();
                tab.title = ActivityUtils.getGeneralTabTitle();
                tabs.add(tab);
            } else {
                Tab tab = new Tab();
                tab.fragment = new ContactGeneralFragment();
                tab.title = ActivityUtils.getGeneralTabTitle();
                tabs.add(tab);
            }

            // The child fragment manager keeps the pages nested inside this fragment's lifecycle.
            TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(), tabs);
            viewPager.setAdapter(adapter);

            // Restores the position saved by onSaveInstanceState, defaulting to the first tab.
            TabLayout.Tab tab = tabLayout.getTabAt(PreferenceUtils.getInt(getContext(), "_currentFragmentContact", 0));
            tabLayout.selectTab(tab, true);

            // With a single tab, the bar is hidden and only the page shows.
            if (hasMultipleStations)
                tabLayout.setVisibility(View.VISIBLE);
            else
                tabLayout.setVisibility(View.GONE);

            showDetails();
        } catch (Throwable e) {
            Logger.error("ContactFragment", "initTabs", e);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ro.bravatra.radio.impuls.fragment.update.station.single");
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null)
            return;

        try {
            String action = intent.getAction();
            if (action == null)
                return;

            if (action.isEmpty())
                return;

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.station.single": {
                    // Tab 0 is whichever tab initTabs placed first.
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        StationDetails details = CacheManager.getStationDetailsCache().getCurrent();
                        if (details != null) {
                            tab.setText(details.name);
                            tab.select();
                        }
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            Logger.error("ContactFragment", "onReceiveBroadcast", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.setDisplayConfig(90, R.string.drawer_contact);
            View parent = inflater.inflate(R.layout.tabs_fragment, container, false);
            setUpBase(parent);

            tabLayout = parent.findViewById(R.id.tab_layout);
            tabLayout.setBackgroundColor(getResources().getColor(R.color.color_primary));
            // mutate() gives this view its own drawable state, so the full alpha does not change
            // other users of the same background.
            tabLayout.getBackground().mutate().setAlpha(255);

            viewPager = parent.findViewById(R.id.fragment_pager);

            initTabs();

            return parent;
        } catch (Throwable e) {
            Logger.error("ContactFragment", "onCreateView", e);
            showErrorLoading();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);

            // Stored in preferences instead of the bundle, so a new fragment instance reads it
            // back in initTabs.
            PreferenceUtils.putInt(getContext(), "_currentFragmentContact", tabLayout.getSelectedTabPosition());
        } catch (Throwable e) {
            Logger.error("ContactFragment", "onSaveInstanceState", e);
        }
    }

    /**
     * A page fragment paired with its tab label.
     */
    static class Tab {
        public String title;
        public Fragment fragment;
    }

    static class TabsAdapter extends FragmentStatePagerAdapter {
        ArrayList<Tab> tabs;

        TabsAdapter(FragmentManager manager, ArrayList<Tab> tabs) {
            // With this behavior, only the visible page is resumed; the others stop at started.
            super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return tabs != null ? tabs.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in initTabs instead of creating one for each call.
            return (tabs.get(position)).fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (tabs.get(position)).title;
        }

    }
}
