package ro.bravatra.radio.unique.services;

import android.content.Context;

import kit.radio.core.common.utils.AppUtils;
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
    int load(DataListener<Object> listener) {
        new PodcastsLoader(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, AppUtils.getPodcastsFilter(context)).execute();
        return 1;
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
