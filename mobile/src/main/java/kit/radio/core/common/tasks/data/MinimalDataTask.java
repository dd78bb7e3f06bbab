package kit.radio.core.common.tasks.data;

import android.content.Context;

import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * The minimal app's data: the config and the stations, as the start's first stage loads them.
 */
public class MinimalDataTask extends InitialDataTask {

    public MinimalDataTask(Context context, ResultCallback callback) {
        super(context, callback, false);
    }
}
