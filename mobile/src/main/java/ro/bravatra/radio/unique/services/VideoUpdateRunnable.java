package ro.bravatra.radio.unique.services;

import android.content.Context;

import lib.radio.core.common.network.loaders.VideosLoader;
import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the videos (a list or one item changed): loads the list again and tells its screens.
 */
class VideoUpdateRunnable extends ContentUpdateRunnable {

    VideoUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    int load(DataListener<Object> listener) {
        int filter = PreferenceUtils.getInt(context, "_currentFragmentVideos", 0);
        new VideosLoader(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, filter).execute();
        return 1;
    }

    @Override
    String getType() {
        return "Video";
    }

    @Override
    String[] getActions() {
        return new String[]{"videos.list", "videos.home.list"};
    }
}
