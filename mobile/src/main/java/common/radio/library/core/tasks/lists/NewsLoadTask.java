package common.radio.library.core.tasks.lists;

import android.content.Context;

import java.util.ArrayList;

import app.radio.common.lib.data.holder.DataHolder;
import kit.radio.core.common.model.details.items.NewsItem;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ResultListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;

/**
 * Loads news from the content server: the home screen's hot news or the other news, or a page of
 * the news screen under a category filter; or one article (item/news/&lt;id&gt;) for the open details
 * screen.
 */
public class NewsLoadTask extends ListLoadTask<LiteNewsItem> {

    /** The article of a details load; 0 for the list loads. */
    private long detailsId;
    private boolean fromCache;
    private NewsItem article;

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

    /**
     * One article, for the open details screen (BaseDetailsActivity); from the cache when asked and
     * kept there.
     */
    public NewsLoadTask(Context context, int sectionType, long id, boolean fromCache) {
        super(context, null, null, true, 0, "item/news/" + id, LiteNewsItem::fromJson);
        this.detailsId = id;
        this.fromCache = fromCache;
    }

    @Override
    protected ArrayList<LiteNewsItem> load() throws Exception {
        if (detailsId == 0) {
            return super.load();
        }
        DataHolder<Object> holder = CacheClearer.details("news", detailsId);
        article = fromCache && holder.get() != null ? (NewsItem) holder.get()
                : NewsItem.fromJson(ContentApi.getObject(context, "item/news/" + detailsId));
        holder.set(article);
        return null;
    }

    @Override
    protected void onResult(ArrayList<LiteNewsItem> items) {
        if (detailsId == 0) {
            super.onResult(items);
        } else {
            ro.bravatra.radio.unique.ui.base.BaseDetailsActivity.deliver(article);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        if (detailsId == 0) {
            super.onFailure(error, offline);
        } else {
            ro.bravatra.radio.unique.ui.base.BaseDetailsActivity.deliverError(offline);
        }
    }
}
