package common.radio.library.core.tasks.lists;

import android.content.Context;

import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ResultListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;

/**
 * Loads news from the content server: the home screen's hot news or the other news, or a page of
 * the news screen under a category filter.
 */
public class NewsLoadTask extends ListLoadTask<LiteNewsItem> {

    /**
     * The home screen's hot news, or with skipNews the news that are not hot.
     */
    public NewsLoadTask(Context context, ResultListener<LiteNewsItem> listener, boolean force, boolean skipNews) {
        super(context, skipNews ? CacheManager.getSkipNews() : CacheManager.getHotNews(), listener, force, 0,
                "list/news?IsHot=" + !skipNews, LiteNewsItem::fromJson);
    }

    /**
     * A page (from 0) of the list under a filter (0 or less: all).
     */
    public NewsLoadTask(Context context, DataListener<LiteNewsItem> listener, boolean force, int page, int filter) {
        super(context, CacheManager.getNewsSource(filter), listener, force, page, "list/news" + filter("CategoryID", filter), LiteNewsItem::fromJson);
        filters = CacheManager.getNewsSecondarySource();
    }
}
