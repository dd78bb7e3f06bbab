package kit.radio.core.common.tasks.data;

import android.content.Context;

import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * The start's first stage: the config and the stations, all that the setup screens need.
 * Reports Boolean.TRUE to onResult, or the failure to onError.
 */
public class InitialDataTask extends LoadTask<Boolean> {

    private final ResultCallback callback;

    public InitialDataTask(Context context, ResultCallback callback, boolean force) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected Boolean load() throws Exception {
        DataTasks.loadConfig(context);
        DataTasks.loadStations(context);
        return Boolean.TRUE;
    }

    @Override
    protected void onResult(Boolean result) {
        DataTasks.report(callback, null, false);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        DataTasks.report(callback, error, offline);
    }
}
