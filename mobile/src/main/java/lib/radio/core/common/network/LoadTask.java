package lib.radio.core.common.network;

import android.content.Context;
import android.os.AsyncTask;

import kit.radio.core.common.helpers.Logger;

/**
 * The base of the app's load and send tasks, an AsyncTask as their callers hold them: `execute()`
 * runs the call on a background thread and reports its result, or its failure (offline or not), on
 * the main thread. A cancelled task reports nothing.
 */
public abstract class LoadTask<R> extends AsyncTask<String, Void, R> {

    protected final Context context;
    private Throwable error;

    protected LoadTask(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    @Override
    protected final R doInBackground(String... params) {
        try {
            return load();
        } catch (Throwable e) {
            error = e;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(R result) {
        try {
            if (error == null) {
                onResult(result);
            } else {
                onFailure(error, ContentApi.isOffline(error));
            }
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "onPostExecute", e);
        }
    }

    /** The server call and the caching, off the main thread. */
    protected abstract R load() throws Exception;

    /** On the main thread. */
    protected abstract void onResult(R result);

    /** On the main thread; offline is true when the server could not be reached. */
    protected abstract void onFailure(Throwable error, boolean offline);
}
