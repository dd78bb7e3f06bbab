/*
 * Collects a feedback message and a name and sends them, with the device id, as a JSON message
 * through SendMessageTask. sendFeedback is the send button's handler. It disables the button and
 * validates the message, then either restores the button through showValidationError or starts the
 * task with a FeedbackSentListener that holds this activity. On back, preference flags record that
 * the screen was shown. They also turn the screen off when sent is true or usage has passed 300
 * minutes.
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
import common.radio.app.core.utils.UsageTracker;

import org.json.JSONObject;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.extensions.app.RSButton;
import ro.bravatra.radio.unique.extensions.app.RSEditText;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import core.app.shared.base.utils.PreferenceUtils;

public class FeedbackActivity extends BaseActivity {

    /**
     * Read on back press; when true, the screen is turned off.
     */
    boolean sent = false;

    RSEditText messageField, emailField;

    RSButton sendButton;

    /**
     * Marks the message field with the required-message error and puts the send button back in its
     * enabled, unsent state, undoing what sendFeedback did at its start.
     */
    private void showValidationError(){
        messageField.setError(getString(R.string.message_details_message_required));

        sendButton.setEnabled(true);
        sendButton.setText(R.string.dialog_button_send);
    }

    public void sendFeedback(View view) {
        AppUtils.hideKeyboard(this, null);

        // The button is disabled and relabelled before validation, so every validation failure
        // must go through showValidationError to restore it.
        sendButton.setEnabled(false);
        sendButton.setText(R.string.dialog_button_sending);
        Editable text;
        try{
            if (messageField == null){
                showValidationError();
                return;
            }

            text = messageField.getText();
            if (text == null){
                showValidationError();
                return;
            }

            String message = text.toString().trim();
            // Because the text is trimmed first, a message of only spaces is rejected like an
            // empty one.
            if (message.length() == 0) {
                showValidationError();
                return;
            }

            Editable nameText = null;
            if (emailField != null) {
                nameText = emailField.getText();
            }


            try {
                // The name is read from emailField. A missing field, null text or blank input all
                // end up as the literal "[gol]".
                String name = "[gol]";
                if (nameText != null) {
                    name = nameText.toString().trim();
                }

                JSONObject parameters = new JSONObject();
                parameters.put("DeviceID", new DeviceInfo().getDeviceId(getApplicationContext()));
                parameters.put("Operation", "feedback");
                parameters.put("Message", message);
                parameters.put("Name", !name.isEmpty() ? name : "[gol]");

                // The request carries four fields: device id, the fixed operation "feedback", the
                // trimmed message and the name.
                SendMessageTask asyncTask = new SendMessageTask(getApplicationContext(), new FeedbackSentListener(this),
                        parameters);
                asyncTask.execute();
            } catch (Throwable ex) {
                Logger.error("FeedbackActivity", "SendFeedback", ex);

                ActivityUtils.showToast(this,
                        getString(R.string.details_options_like_selected_toast_error));
            }
        }
        catch (Throwable ex){
            Logger.error("FeedbackActivity", "SendFeedback", ex);

            ActivityUtils.showToast(this,
                    getString(R.string.details_options_like_selected_toast_error));
        }
    }

    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();

            // This flag is written as true on every back press, whether or not feedback was sent.
            PreferenceUtils.putBoolean(getApplicationContext(),
                    "SavedOneTimeVariables_feedback_app_sent_10.2", Boolean.TRUE);

            // With 301 minutes of usage the screen is turned off even if nothing was sent. At
            // exactly 300 minutes it stays on unless sent is true.
            long minutes = UsageTracker.getMinutes(getApplicationContext());
            // Stop offering this screen once feedback was sent or the threshold is passed
            if (sent || minutes > 300){
                PreferenceUtils.putBoolean(getApplicationContext(),
                        "SavedOneTimeVariables_feedbackActivity_10.2", Boolean.FALSE);
            }
        }
        catch (Throwable ex){
            Logger.error("FeedbackActivity", "onBackPressed", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // standardScreen is set before super.onCreate, so it already holds false while the
            // base setup runs, and it is set again afterwards.
            standardScreen = false;
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_feedback);

            messageField = findViewById(R.id.editFeedback);
            emailField = findViewById(R.id.editEmail);

            sendButton = findViewById(R.id.btnSend);
            // A tap on the send button calls sendFeedback with the button as its view.
            sendButton.setOnClickListener(this::sendFeedback);

            standardScreen = false;
            setToolbarTitle("");

            // An analytics event records each creation of the screen.
            Analytics.trackEvent(getString(R.string.analytics_category_app),
                    getString(R.string.analytics_location_meniu_secondary),
                    getString(R.string.analytics_name_feedback));
        } catch (Throwable ex){
            Logger.error("FeedbackActivity", "onCreate", ex);
        }
    }
}
