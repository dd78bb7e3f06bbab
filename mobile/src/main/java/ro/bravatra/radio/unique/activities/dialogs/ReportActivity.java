/*
 * Collects a feedback message and an optional email from a form and posts them, with the device
 * ID, as a JSON "report" message through SendMessageTask. onCreate binds the two fields and the
 * send button and routes clicks to sendReport, so sendReport depends on onCreate having run first.
 * Opening the screen also logs an analytics event.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import lib.radio.common.core.helpers.Analytics;
import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import common.radio.app.core.tasks.messages.SendMessageTask;
import kit.radio.core.common.utils.AppUtils;

import org.json.JSONObject;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSButton;
import ro.bravatra.radio.unique.extensions.app.RSEditText;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class ReportActivity extends BaseActivity {
    RSEditText emailEditText, feedbackEditText;
    RSButton sendButton;

    /**
     * Puts the send button back to its enabled "send" label after validation fails, so the user
     * can correct the feedback and send again.
     */
    private void showDetailsRequiredError() {
        feedbackEditText.setError(getString(R.string.message_details_message_required));
        sendButton.setEnabled(true);
        sendButton.setText(R.string.dialog_button_send);
    }

    /**
     * Shows progress and disables the button before validating, so each early return below must go
     * through showDetailsRequiredError to re-enable it. The feedback is trimmed first, so a
     * message of only spaces counts as empty and is rejected.
     */
    public void sendReport(View view) {
        final String tag="ReportActivity", method="SendReport";
        AppUtils.showProgress(this, null);
        sendButton.setEnabled(false);
        sendButton.setText(R.string.dialog_button_sending);
        String message;
        Editable emailEditable;

        try {
            if (feedbackEditText == null) {
                showDetailsRequiredError();
                return;
            }

            Editable feedbackEditable = feedbackEditText.getText();
            if (feedbackEditable == null) {
                showDetailsRequiredError();
                return;
            }

            message = feedbackEditable.toString().trim();
            if (message.length() == 0) {
                showDetailsRequiredError();
                return;
            }

            // The email field is optional; a missing field or editable leaves this null, and the
            // placeholder below is used.
            emailEditable = emailEditText != null ? emailEditText.getText() : null;
        } catch (Throwable e) {
            Logger.error(tag,method, e);
            ActivityUtils.showToast(ReportActivity.this, getString(R.string.details_options_like_selected_toast_error));
            return;
        }

        try {
            // Missing email falls back to "[gol]"; a blank or whitespace-only entry trims to ""
            // and is replaced with the same placeholder when written to "Name".
            String email = "[gol]";
            if (emailEditable != null) email = emailEditable.toString().trim();
            JSONObject postData = new JSONObject();
            postData.put("DeviceID", new DeviceInfo().getDeviceId(getApplicationContext()));
            postData.put("Operation", "report");
            postData.put("Message", message);
            postData.put("Name", email.isEmpty() ? "[gol]" : email);

            // The request runs asynchronously, and its outcome is handled by ReportResultCallback,
            // which receives this activity.
            SendMessageTask task = new SendMessageTask(getApplicationContext(), new ReportResultCallback(this), postData);
            task.execute();
        } catch (Throwable e) {
            Logger.error(tag,method, e);
            ActivityUtils.showToast(this, getString(R.string.details_options_like_selected_toast_error));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            loading = false;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_report);

            feedbackEditText = findViewById(R.id.editFeedback);
            emailEditText = findViewById(R.id.editEmail);
            sendButton = findViewById(R.id.btnSend);
            // A tap on send calls sendReport with the button as its view argument.
            sendButton.setOnClickListener(this::sendReport);

            loading = false;
            setScreenTitle("");

            Analytics.trackEvent(getString(R.string.analytics_category_app),
                    getString(R.string.analytics_location_meniu_secondary),
                    getString(R.string.analytics_name_report));
        } catch (Throwable e) {
            Logger.error("ReportActivity","onCreate", e);
        }
    }
}
