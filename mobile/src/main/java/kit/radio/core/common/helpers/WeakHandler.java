package kit.radio.core.common.helpers;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main looper.
 */
public abstract class WeakHandler<T> extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }
}
