package ro.bravatra.radio.unique.services;

import android.content.Context;

import common.radio.library.core.tasks.lists.DjsLoadTask;
import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the DJs (a list or one item changed): loads the list again and tells its screens.
 */
class DjUpdateRunnable extends ContentUpdateRunnable {

    DjUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    int load(DataListener<Object> listener) {
        int filter = PreferenceUtils.getInt(context, "_currentFragmentDjs", -1);
        new DjsLoadTask(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, filter).execute();
        return 1;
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
