package ro.bravatra.radio.unique.activities.ads;

import android.view.View;

import kit.radio.core.common.helpers.Logger;

/**
 * The media ad's close icon: the same as back (refused while the ad must be watched).
 */
class CloseClickListener implements View.OnClickListener {

    private final MediaAdActivity activity;

    CloseClickListener(MediaAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.onBackPressed();
        } catch (Throwable e) {
            Logger.error("CloseClickListener", "onClick", e);
        }
    }
}
