package radiokit.core.common.base.data;

import java.util.ArrayList;

/**
 * A list screen's adapter as its base sees it.
 */
public interface ListAdapterHelper<T> {

    /**
     * Shows items; true when the list may show at once (without the fade).
     */
    boolean refreshItems(ArrayList<T> items, String updateTitle, long updateId, boolean notifyInserted);

    int getItemCount();

    /**
     * Takes the whole list after a further page was added to it.
     */
    void addItems(ArrayList<T> items);

    void notifyInserted(int positionStart, int itemCount);
}
