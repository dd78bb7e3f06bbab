package common.radio.library.core.callbacks;

import common.radio.library.core.model.entities.lists.MenuItem;

/**
 * A drawer menu row was tapped.
 */
public interface ItemSelectionListener {

    void onItemSelected(MenuItem item);
}
