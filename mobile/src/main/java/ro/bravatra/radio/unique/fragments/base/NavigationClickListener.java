/*
 * Turns a click on the toolbar's navigation button into the activity's onBackPressed, so the same
 * back handling runs as for the system back key.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.app.Activity;
import android.view.View;

import kit.radio.core.common.helpers.Logger;

/**
 * The toolbar's navigation button (the close or up icon of a secondary screen): goes back.
 */
class NavigationClickListener implements View.OnClickListener {

    private final BaseCompatFragment<?> fragment;

    NavigationClickListener(BaseCompatFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            Activity activity = fragment.getActivity();
            // Nothing happens when the fragment has no activity (it is detached) or when its
            // backNavigationEnabled flag is off.
            if (activity != null && fragment.backNavigationEnabled) {
                activity.onBackPressed();
            }
        } catch (Throwable e) {
            Logger.error("NavigationClickListener", "onClick", e);
        }
    }
}
