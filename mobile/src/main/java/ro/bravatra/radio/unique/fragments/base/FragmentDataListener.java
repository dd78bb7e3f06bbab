package ro.bravatra.radio.unique.fragments.base;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.shared.listeners.ResultListener;

/**
 * Hands a list screen what its load brought: a first page (or the cached list) as the result, a
 * further page as more items of the list. A load that failed for another reason than the
 * connection, with nothing cached, shows the error view.
 */
class FragmentDataListener<T> implements ResultListener<T> {

    private final BaseListFragment<T> fragment;
    private boolean failed;

    FragmentDataListener(BaseListFragment<T> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable error, boolean fromCache) {
        failed = !ContentApi.isOffline(error);
    }

    @Override
    public void onResult(ArrayList<T> items, boolean changed) {
        try {
            boolean error = failed;
            failed = false;
            if (fragment.getActivity() == null) {
                return;
            }
            DataSource<T> source = fragment.getDataSource();
            if (source != null && source.getPage() > 0) {
                // A failed or unchanged further page brings nothing new.
                fragment.onLoadedMore(fragment.getInstanceList(), changed ? items : new ArrayList<T>());
            } else {
                fragment.onResult(items);
                if (error && items.isEmpty()) {
                    fragment.showErrorLoading();
                }
            }
        } catch (Throwable e) {
            Logger.error("FragmentDataListener", "onResult", e);
        }
    }
}
