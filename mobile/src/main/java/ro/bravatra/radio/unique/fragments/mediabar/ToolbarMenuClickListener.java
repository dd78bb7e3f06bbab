/*
 * Routes the full player's toolbar menu clicks to the play bar fragment and returns its answer.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import kit.radio.core.common.helpers.Logger;

/**
 * The full player's toolbar menu: handled by the play bar.
 */
class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {

    private final PlaybarFragment fragment;

    ToolbarMenuClickListener(PlaybarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            return fragment.onMenuItemClick(item);
        } catch (Throwable e) {
            Logger.error("ToolbarMenuClickListener", "onMenuItemClick", e);
        }
        // When the fragment throws, false is returned, meaning the click counts as not handled.
        return false;
    }
}
