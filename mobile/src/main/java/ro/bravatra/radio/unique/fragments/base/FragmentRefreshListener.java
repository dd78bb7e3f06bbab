/*
 * Links a SwipeRefreshLayout pull to the list fragment: it drops the adapter's current data and
 * starts a new load.
 */
package ro.bravatra.radio.unique.fragments.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kit.radio.core.common.helpers.Logger;

/**
 * Pull to refresh: the list loads again from the server.
 */
class FragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final BaseListFragment<?> fragment;

    FragmentRefreshListener(BaseListFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        try {
            // Clearing comes first, so loadItems(true) refills an empty adapter instead of adding
            // to the old rows.
            fragment.invalidateAdapterData();
            fragment.loadItems(true);
        } catch (Throwable e) {
            Logger.error("FragmentRefreshListener", "onRefresh", e);
        }
    }
}
