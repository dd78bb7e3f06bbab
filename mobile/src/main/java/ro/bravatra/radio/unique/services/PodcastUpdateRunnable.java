package ro.bravatra.radio.unique.services;

import android.content.Context;

import lib.radio.core.common.network.loaders.PodcastsLoader;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the podcasts (a list or one item changed): loads the list again and tells its screens.
 */
class PodcastUpdateRunnable extends ContentUpdateRunnable {

    PodcastUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    void load(DataListener<Object> listener) {
        new PodcastsLoader(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, 0).execute();
    }

    @Override
    String getType() {
        return "Podcast";
    }

    @Override
    String[] getActions() {
        return new String[]{"podcasts.list", "podcasts.home.list"};
    }
}
