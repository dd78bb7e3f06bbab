package ro.bravatra.radio.unique.services;

import android.content.Context;

import common.radio.library.core.tasks.lists.NewsLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.listeners.ResultListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;

/**
 * A push about the news (a list or one item changed): loads the list again and tells its screens.
 */
class NewsUpdateRunnable extends ContentUpdateRunnable {

    NewsUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    int load(DataListener<Object> listener) {
        new NewsLoadTask(context, (ResultListener<LiteNewsItem>) (items, changed) -> listener.onDataLoaded(null, changed), true, false).execute();
        new NewsLoadTask(context, (ResultListener<LiteNewsItem>) (items, changed) -> listener.onDataLoaded(null, changed), true, true).execute();
        return 2;
    }

    @Override
    String getType() {
        return "News";
    }

    @Override
    String[] getActions() {
        return new String[]{"news.hot.list", "news.skiphot.list"};
    }
}
