package lib.radio.app.core.data.source;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import shared.app.core.lib.data.paging.BasePageSource;

/**
 * One cached list of the app (tracks, podcasts, a filter's items, …) with its paging state, the
 * item the user is on, and a change timestamp: every change gives a new, larger timestamp, so a
 * screen that kept the old one knows to redraw.
 */
public class DataSource<T> extends BasePageSource<T> {

    private ArrayList<T> items = new ArrayList<>();
    private T current;
    private long changed;

    /**
     * Returns the cached items (a copy; never null).
     */
    public synchronized ArrayList<T> getItems() {
        try {
            return new ArrayList<>(items);
        } catch (Throwable e) {
            Logger.error("DataSource", "getItems", e);
        }
        return new ArrayList<>();
    }

    public ArrayList<T> getList() {
        return getItems();
    }

    public ArrayList<T> getAll() {
        return getItems();
    }

    public ArrayList<T> getValues() {
        return getItems();
    }

    /**
     * Replaces the whole list; null empties it.
     */
    public synchronized void setItems(ArrayList<T> newItems) {
        try {
            items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<T>();
            touch();
        } catch (Throwable e) {
            Logger.error("DataSource", "setItems", e);
        }
    }

    public void setAll(ArrayList<T> newItems) {
        setItems(newItems);
    }

    /**
     * Stores a page that a load brought: page 0 replaces the list, a later page is appended to it.
     * lastPage marks that no further page exists.
     */
    public synchronized void addPage(int page, ArrayList<T> pageItems, boolean lastPage) {
        try {
            if (page <= 0) {
                items = new ArrayList<>();
            }
            if (pageItems != null) {
                items.addAll(pageItems);
            }
            setPage(Math.max(page, 0));
            setLastPage(lastPage);
            touch();
        } catch (Throwable e) {
            Logger.error("DataSource", "addPage", e);
        }
    }

    public synchronized T getCurrent() {
        return current;
    }

    public synchronized void setCurrent(T item) {
        try {
            current = item;
            touch();
        } catch (Throwable e) {
            Logger.error("DataSource", "setCurrent", e);
        }
    }

    /**
     * Empties the list, forgets the current item and the paging state.
     */
    public synchronized void clear() {
        try {
            items = new ArrayList<>();
            current = null;
            setPage(0);
            setLastPage(false);
            touch();
        } catch (Throwable e) {
            Logger.error("DataSource", "clear", e);
        }
    }

    /**
     * Marks the list as changed without changing it, so the screens that show it redraw.
     */
    public synchronized void refresh() {
        touch();
    }

    public synchronized String getTimestamp() {
        return String.valueOf(changed);
    }

    private void touch() {
        changed = Math.max(System.currentTimeMillis(), changed + 1);
    }
}
