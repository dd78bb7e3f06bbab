package common.radio.library.core.tasks.lists;

import android.content.Context;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;

/**
 * Loads a page of the DJs from the content server, under a category filter.
 */
public class DjsLoadTask extends ListLoadTask<LiteDjItem> {

    /**
     * A page (from 0) of the list under a filter (0 or less: all).
     */
    public DjsLoadTask(Context context, DataListener<LiteDjItem> listener, boolean force, int page, int filter) {
        super(context, CacheManager.getDjs(filter), listener, force, page, "list/djs" + filter("CategoryID", filter), LiteDjItem::fromJson);
        filters = CacheManager.getDjFilters();
    }
}
