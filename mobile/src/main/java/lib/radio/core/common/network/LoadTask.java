package lib.radio.core.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kit.radio.core.common.helpers.Logger;

/**
 * The base of the app's load and send tasks: `execute()` runs the call on a background thread and
 * reports its result, or its failure (offline or not), on the main thread.
 */
public abstract class LoadTask<R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;

    protected LoadTask(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public void execute() {
        EXECUTOR.execute(() -> {
            try {
                final R result = doInBackground();
                MAIN.post(() -> deliver(result, null));
            } catch (final Throwable e) {
                MAIN.post(() -> deliver(null, e));
            }
        });
    }

    private void deliver(R result, Throwable error) {
        try {
            if (error == null) {
                onResult(result);
            } else {
                onFailure(error, ContentApi.isOffline(error));
            }
        } catch (Throwable e) {
            Logger.error(getClass().getSimpleName(), "deliver", e);
        }
    }

    /** The server call and the caching, off the main thread. */
    protected abstract R doInBackground() throws Exception;

    /** On the main thread. */
    protected abstract void onResult(R result);

    /** On the main thread; offline is true when the server could not be reached. */
    protected abstract void onFailure(Throwable error, boolean offline);
}
