package ro.bravatra.radio.unique.fragments.base;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * Hands a list screen what its load brought: a first page (or the cached list) as the result, a
 * further page as more items of the list.
 */
class FragmentDataListener<T> implements DataListener<T> {

    private final BaseListFragment<T> fragment;

    FragmentDataListener(BaseListFragment<T> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataLoaded(ArrayList<T> items, boolean changed) {
        try {
            if (fragment.getActivity() == null) {
                return;
            }
            DataSource<T> source = fragment.getDataSource();
            if (source != null && source.getPage() > 0) {
                // A failed or unchanged further page brings nothing new.
                fragment.onLoadedMore(fragment.getInstanceList(), changed ? items : new ArrayList<T>());
            } else {
                fragment.onResult(items);
            }
        } catch (Throwable e) {
            Logger.error("FragmentDataListener", "onDataLoaded", e);
        }
    }
}
