package ro.bravatra.radio.shared.listeners;

import java.util.ArrayList;

/**
 * A DataListener that callers implement under the name onListLoaded or onLoaded.
 */
public interface ListCallback<T> extends DataListener<T> {

    @Override
    default void onDataLoaded(ArrayList<T> items, boolean changed) {
        onListLoaded(items, changed);
    }

    default void onListLoaded(ArrayList<T> items, boolean changed) {
        onLoaded(items, changed);
    }

    default void onLoaded(ArrayList<T> items, boolean changed) {
    }
}
