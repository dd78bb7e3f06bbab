/*
 * Receives the result of sending a rating. Only a result equal to Boolean.TRUE counts as success;
 * anything else, including null, goes through onError as a failure.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The answer to a sent rating: once the server took it the screen counts as rated; otherwise the
 * send button comes back with an error.
 */
class RateSentListener implements ResultCallback {

    private final RateActivity activity;

    RateSentListener(RateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result, boolean fromCache) {
        try {
            if (!Boolean.TRUE.equals(result)) {
                onError(null, fromCache);
                return;
            }
            // On success the screen is marked rated and the button label is set back to the send
            // text; the screen stays open.
            activity.rated = true;
            activity.submitButton.setText(R.string.dialog_button_send);
        } catch (Throwable e) {
            Logger.error("RateSentListener", "onResult", e);
        }
    }

    @Override
    public void onError(Throwable throwable, boolean fromCache) {
        try {
            // The button is enabled again so the user can resend, and the error text is shown; the
            // throwable is not used.
            activity.submitButton.setEnabled(true);
            activity.submitButton.setText(R.string.dialog_button_send);
            ActivityUtils.showErrorMessage(activity, activity.getString(R.string.details_options_like_selected_toast_error));
        } catch (Throwable e) {
            Logger.error("RateSentListener", "onError", e);
        }
    }
}
