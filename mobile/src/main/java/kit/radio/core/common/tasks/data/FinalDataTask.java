package kit.radio.core.common.tasks.data;

import android.content.Context;

import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * The start's second stage, once the setup is done: the stations again, with the streams
 * info of the chosen station and stream.
 * Reports Boolean.TRUE to onResult, or the failure to onError.
 */
public class FinalDataTask extends LoadTask<Boolean> {

    private final ResultCallback callback;

    public FinalDataTask(Context context, ResultCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected Boolean load() throws Exception {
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
