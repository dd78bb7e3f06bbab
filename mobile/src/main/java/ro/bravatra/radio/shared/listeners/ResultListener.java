package ro.bravatra.radio.shared.listeners;

import java.util.ArrayList;

/**
 * A DataListener that callers implement as onResult, with an optional onError.
 */
public interface ResultListener<T> extends DataListener<T> {

    @Override
    default void onDataLoaded(ArrayList<T> items, boolean changed) {
        onResult(items, changed);
    }

    void onResult(ArrayList<T> result, boolean changed);

    default void onError(Throwable throwable, boolean fromCache) {
    }
}
