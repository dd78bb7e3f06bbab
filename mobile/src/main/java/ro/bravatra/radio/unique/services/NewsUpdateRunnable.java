package ro.bravatra.radio.unique.services;

import android.content.Context;

import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the news (a list or one item changed): tells its screens, which load the news again.
 */
class NewsUpdateRunnable extends ContentUpdateRunnable {

    NewsUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    int load(DataListener<Object> listener) {
        // the home screen's news strips load their lists themselves on the update
        return 0;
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
