package ro.bravatra.radio.unique.services;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.network.loaders.ScheduleLoader;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A push about the schedule (a list or one item changed): loads the list again and tells its screens.
 */
class ScheduleUpdateRunnable extends ContentUpdateRunnable {

    ScheduleUpdateRunnable(String data, Context context) {
        super(data, context);
    }

    @Override
    int load(DataListener<Object> listener) {
        int filter = PreferenceUtils.getInt(context, "_currentFragmentSchedule", 0);
        new ScheduleLoader(context, (items, changed) -> listener.onDataLoaded(null, changed), true, 0, filter).execute();
        return 1;
    }

    @Override
    String getType() {
        return "Schedule";
    }

    @Override
    String[] getActions() {
        return new String[]{"schedule.list"};
    }
}
