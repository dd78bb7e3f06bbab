package ro.bravatra.radio.shared.listeners;

import java.util.ArrayList;

/**
 * Receives a list that a load task brought. changed is false when the list came from the cache
 * unchanged.
 */
public interface DataListener<T> {

    void onDataLoaded(ArrayList<T> items, boolean changed);
}
