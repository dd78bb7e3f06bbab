package kit.radio.core.common.helpers;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-looper handler that holds its owner weakly, so a pending message does not keep a
 * finished activity or service alive.
 */
public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> owner;

    public WeakHandler() {
        super(Looper.getMainLooper());
    }

    public WeakHandler(T owner) {
        this();
        this.owner = new WeakReference<>(owner);
    }

    public T get() {
        try {
            return owner != null ? owner.get() : null;
        } catch (Throwable e) {
            Logger.error("WeakHandler", "get", e);
        }
        return null;
    }
}
