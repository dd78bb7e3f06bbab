/*
 * Lets the user pick one to five stars and add an optional message, then sends both with the
 * device id through SendMessageTask and asks a yes-or-no follow-up in a dialog. The star taps in
 * onCreate keep three things in step: which stars are filled, the ratingLabel text, and whether
 * submit is enabled. The message hint also changes to match the rating. sendReport is the submit
 * handler: it sends ratingLabel as the Name field, starts the task with a RateSentListener, and
 * opens the dialog right away without waiting for a reply. On back, preference flags mark the
 * screen as seen and turn it off when rated is true or usage has passed 170 minutes.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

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

import com.afollestad.materialdialogs.MaterialDialog;
import core.app.shared.base.utils.PreferenceUtils;

public class RateActivity extends BaseActivity {

    /**
     * Read on back press; when true, the screen is turned off.
     */
    boolean rated = false;

    RSEditText messageField;

    RSButton submitButton;

    /**
     * Holds "" before any tap, "0 stars" after the first star clears the rating, or "1 star" to "5
     * stars". Only the last five values come with an enabled submit button.
     */
    private String ratingLabel = "";

    /**
     * Every star listener reads all five of these fields, so each one must be found before the
     * user can tap.
     */
    private AppCompatImageView star1Image, star2Image, star3Image, star4Image, star5Image;

    /**
     * Builds a dialog whose text is read as HTML, with yes and no handled by RatePositiveCallback
     * and RateNegativeCallback. cancelable(false) keeps back presses and outside taps from
     * dismissing it, so one of the two buttons must be chosen.
     */
    private void showRateDialog(){
        try{
            MaterialDialog.Builder dialogBuilder = AppUtils.createDialogBuilder(this);

            dialogBuilder.title(getResources().getString(R.string.dialog_rate_title));
            dialogBuilder.content(R.string.dialog_rate_text, true);
            dialogBuilder.positiveText(R.string.dialog_button_yes);

            // negativeText returns the same builder, so the callbacks and the cancelable setting
            // below apply to the dialog configured above.
            MaterialDialog.Builder dialogActivityBuilder = dialogBuilder.negativeText(R.string.dialog_button_no);
            dialogActivityBuilder.onPositive(new RatePositiveCallback(this));
            dialogActivityBuilder.onNegative(new RateNegativeCallback(this));

            dialogActivityBuilder.cancelable(false);

            dialogActivityBuilder.show();
        }
        catch (Throwable ex){
            // A failure building or showing the dialog is only logged, and the send already
            // started is not affected.
            Logger.error("RateActivity", "showRateDialog", ex);
        }
    }


    /**
     * Unlike feedback, the message here is optional: a missing field, null text or blank input is
     * sent as "[gol]". The rating travels in the Name field.
     */
    public void sendReport(View view) {
        AppUtils.hideKeyboard(this, null);

        // The button stays disabled after a send until a star tap with a rating of one or more
        // enables it again.
        submitButton.setEnabled(false);
        submitButton.setText(R.string.dialog_button_sending);
        Editable text;
        try{
            text = null;
            if (messageField != null){
                text = messageField.getText();
            }

            try{
                String message = "[gol]";
                if (text != null){
                    message = text.toString().trim();
                }

                JSONObject parameters = new JSONObject();
                parameters.put("DeviceID", new DeviceInfo().getDeviceId(getApplicationContext()));
                parameters.put("Operation", "rate");
                parameters.put("Message", !message.isEmpty() ? message : "[gol]");
                // When this runs from the button, ratingLabel is one of "1 star" to "5 stars",
                // since only those taps enable it. For example, tapping the fourth star sends "4
                // stars".
                parameters.put("Name", ratingLabel);

                SendMessageTask asyncTask = new SendMessageTask(getApplicationContext(),
                        new RateSentListener(this), parameters);
                asyncTask.execute();

                // The dialog opens as soon as the task starts, before any reply from the send
                // arrives.
                showRateDialog();
            }
            catch (Throwable ex){
                // A failure building or starting the request shows an error toast, and the dialog
                // is not opened.
                Logger.error("RateActivity", "SendReport", ex);

                ActivityUtils.showToast(this,
                        getString(R.string.details_options_like_selected_toast_error));
            }
        }
        catch (Throwable ex){
            Logger.error("RateActivity", "SendReport", ex);

            ActivityUtils.showToast(this,
                    getString(R.string.details_options_like_selected_toast_error));
        }
    }

    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();

            // This flag is written as true on every back press, whether or not a rating was sent.
            PreferenceUtils.putBoolean(getApplicationContext(),
                    "SavedOneTimeVariables_rate_app_rated_10.2", Boolean.TRUE);

            // With 171 minutes of usage the screen is turned off even without a rating. At exactly
            // 170 minutes it stays on unless rated is true.
            long minutes = UsageTracker.getMinutes(getApplicationContext());
            // Stop offering this screen once a rating was sent or the threshold is passed
            if (rated || minutes > 170){
                PreferenceUtils.putBoolean(getApplicationContext(),
                        "SavedOneTimeVariables_rate_app_10.2", Boolean.FALSE);
            }
        }
        catch (Throwable ex){
            Logger.error("RateActivity", "onBackPressed", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // standardScreen is set before super.onCreate so it already holds false during the
            // base setup, and it is set again afterwards.
            standardScreen = false;
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_rate);

            messageField = findViewById(R.id.editFeedback);

            star1Image = findViewById(R.id.star1);
            // The first star toggles: when the rating is already one star, this clears it to "0
            // stars", disables submit and restores the general hint. The listener uses star2Image
            // to star5Image and submitButton, which are looked up further down. This works because
            // taps arrive only after onCreate has finished.
            star1Image.setOnClickListener(view -> {
                // Tapping the first star again clears the rating
                if(ratingLabel.equalsIgnoreCase("1 star")){
                    star1Image.setBackgroundResource(R.drawable.star_outline);
                    star2Image.setBackgroundResource(R.drawable.star_outline);
                    star3Image.setBackgroundResource(R.drawable.star_outline);
                    star4Image.setBackgroundResource(R.drawable.star_outline);
                    star5Image.setBackgroundResource(R.drawable.star_outline);

                    submitButton.setEnabled(false);

                    ratingLabel = "0 stars";
                    messageField.setHint(R.string.feedback_text_rate);
                }
                else{
                    star1Image.setBackgroundResource(R.drawable.star);
                    star2Image.setBackgroundResource(R.drawable.star_outline);
                    star3Image.setBackgroundResource(R.drawable.star_outline);
                    star4Image.setBackgroundResource(R.drawable.star_outline);
                    star5Image.setBackgroundResource(R.drawable.star_outline);

                    submitButton.setEnabled(true);

                    ratingLabel = "1 star";
                    messageField.setHint(R.string.feedback_text_rate_1);
                }
            });

            star2Image = findViewById(R.id.star2);
            // Stars two to five each fill their own star and the ones before it, outline the rest,
            // enable submit, and set the matching label and hint. Tapping the same star again
            // keeps the rating, unlike the first star.
            star2Image.setOnClickListener(view -> {
                star1Image.setBackgroundResource(R.drawable.star);
                star2Image.setBackgroundResource(R.drawable.star);
                star3Image.setBackgroundResource(R.drawable.star_outline);
                star4Image.setBackgroundResource(R.drawable.star_outline);
                star5Image.setBackgroundResource(R.drawable.star_outline);

                submitButton.setEnabled(true);

                ratingLabel = "2 stars";
                messageField.setHint(R.string.feedback_text_rate_2);
            });

            star3Image = findViewById(R.id.star3);
            star3Image.setOnClickListener(view -> {
                star1Image.setBackgroundResource(R.drawable.star);
                star2Image.setBackgroundResource(R.drawable.star);
                star3Image.setBackgroundResource(R.drawable.star);
                star4Image.setBackgroundResource(R.drawable.star_outline);
                star5Image.setBackgroundResource(R.drawable.star_outline);

                submitButton.setEnabled(true);

                ratingLabel = "3 stars";
                messageField.setHint(R.string.feedback_text_rate_3);
            });

            star4Image = findViewById(R.id.star4);
            star4Image.setOnClickListener(view -> {
                star1Image.setBackgroundResource(R.drawable.star);
                star2Image.setBackgroundResource(R.drawable.star);
                star3Image.setBackgroundResource(R.drawable.star);
                star4Image.setBackgroundResource(R.drawable.star);
                star5Image.setBackgroundResource(R.drawable.star_outline);

                submitButton.setEnabled(true);

                ratingLabel = "4 stars";
                messageField.setHint(R.string.feedback_text_rate_4);
            });

            star5Image = findViewById(R.id.star5);
            star5Image.setOnClickListener(view -> {
                star1Image.setBackgroundResource(R.drawable.star);
                star2Image.setBackgroundResource(R.drawable.star);
                star3Image.setBackgroundResource(R.drawable.star);
                star4Image.setBackgroundResource(R.drawable.star);
                star5Image.setBackgroundResource(R.drawable.star);

                submitButton.setEnabled(true);

                ratingLabel = "5 stars";
                messageField.setHint(R.string.feedback_text_rate_5);
            });

            submitButton = findViewById(R.id.btnSend);
            // Submit starts disabled until a star sets a rating of one or more.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(this::sendReport);

            standardScreen = false;
            setToolbarTitle("");

            // An analytics event records each creation of the screen.
            Analytics.trackEvent(getString(R.string.analytics_category_app),
                    getString(R.string.analytics_location_meniu_secondary),
                    getString(R.string.analytics_name_rate));
        } catch (Throwable ex){
            // A failure during setup is only logged, so any views and listeners after the failing
            // step stay unset.
            Logger.error("RateActivity", "onCreate", ex);
        }
    }
}
