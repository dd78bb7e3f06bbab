package ro.bravatra.radio.unique.services;

import android.content.Context;

import common.radio.library.core.tasks.lists.DjsLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the DJs (a list or one item changed): loads the list again and tells its screens.
 */
class DjUpdateRunnable extends ContentUpdateRunnable {

    DjUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    void load(DataListener<Object> listener) {
        new DjsLoadTask(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, 0).execute();
    }

    @Override
    String getType() {
        return "Dj";
    }

    @Override
    String[] getActions() {
        return new String[]{"djs.list"};
    }
}
