package ro.bravatra.radio.unique.services;

import android.content.Context;

import common.radio.library.core.tasks.lists.NewsLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the news (a list or one item changed): loads the list again and tells its screens.
 */
class NewsUpdateRunnable extends ContentUpdateRunnable {

    NewsUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    void load(DataListener<Object> listener) {
        new NewsLoadTask(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, 0).execute();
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
