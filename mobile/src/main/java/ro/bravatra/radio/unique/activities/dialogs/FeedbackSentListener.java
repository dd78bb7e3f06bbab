package ro.bravatra.radio.unique.activities.dialogs;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The answer to a sent feedback: once the server took it, the screen thanks the user and closes
 * (its back press keeps the prompt flags); otherwise the send button comes back with an error.
 */
class FeedbackSentListener implements ResultCallback {

    private final FeedbackActivity activity;

    FeedbackSentListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result, boolean fromCache) {
        try {
            if (!Boolean.TRUE.equals(result)) {
                onError(null, fromCache);
                return;
            }
            activity.sent = true;
            ActivityUtils.showSuccessMessage(activity, activity.getString(R.string.message_sent));
            activity.onBackPressed();
        } catch (Throwable e) {
            Logger.error("FeedbackSentListener", "onResult", e);
        }
    }

    @Override
    public void onError(Throwable throwable, boolean fromCache) {
        try {
            activity.sendButton.setEnabled(true);
            activity.sendButton.setText(R.string.dialog_button_send);
            ActivityUtils.showErrorMessage(activity, activity.getString(R.string.details_options_like_selected_toast_error));
        } catch (Throwable e) {
            Logger.error("FeedbackSentListener", "onError", e);
        }
    }
}
