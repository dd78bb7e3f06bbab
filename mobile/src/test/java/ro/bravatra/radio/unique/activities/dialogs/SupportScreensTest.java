/*
 * Drives the feedback, rate and report screens through their send paths and reads what each posted
 * back from the server's list for its kind. Sending finishes asynchronously, so each test awaits
 * the screen finishing or the rated flag before it reads the list's first item. The feedback and
 * rate tests also read the one-time preference flags that a send sets or clears, and empty input
 * is checked for refusal before a real send.
 */
package ro.bravatra.radio.unique.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSEditText;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/** Feedback, rate and report: what each screen posts to the content stand-in, and the prompt flags. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest extends ContentServerTest {

    private JSONArray posted(String list) throws Exception {
        // Returns the Items array of one posted list on the server, such as feedbacks, rates or
        // reports.
        return ContentApi.getObject(context, "list/" + list).getJSONArray("Items");
    }

    @Test
    public void feedbackSendsTheMessageAndKeepsThePromptFlags() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // An empty message is refused and nothing goes out.
        ((RSEditText) activity.findViewById(R.id.editFeedback)).setText("   ");
        activity.findViewById(R.id.btnSend).performClick();
        // A blank message sets an error on the message field and leaves the send button enabled
        // for another try.
        assertNotNull(activity.messageField.getError());
        assertTrue(activity.sendButton.isEnabled());

        activity.messageField.setText("Great app");
        // The text in emailField is posted as the Name field.
        activity.emailField.setText("Ana");
        activity.sendButton.performClick();
        TestHost.await(activity::isFinishing);
        JSONObject sent = posted("feedbacks").getJSONObject(0);
        assertEquals("feedback", sent.getString("Operation"));
        assertEquals("Great app", sent.getString("Message"));
        assertEquals("Ana", sent.getString("Name"));
        // Sending sets the feedback-sent flag and leaves the flag under the feedbackActivity key
        // false.
        assertTrue(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_feedback_app_sent_10.2"));
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_feedbackActivity_10.2"));
    }

    @Test
    public void rateSendsTheStarsThenAsksForTheStore() throws Exception {
        RateActivity activity = Robolectric.buildActivity(RateActivity.class).setup().get();
        // Tapping the first star twice clears the rating and nothing can be sent.
        activity.findViewById(R.id.star1).performClick();
        activity.findViewById(R.id.star1).performClick();
        assertFalse(activity.submitButton.isEnabled());

        // Three stars go out as the name "3 stars"; with no text typed, the message is the fixed
        // text "[gol]".
        activity.findViewById(R.id.star3).performClick();
        activity.submitButton.performClick();
        // The store prompt dialog is showing at once, while the post completes in the background
        // until rated turns true.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestHost.await(() -> activity.rated);
        JSONObject sent = posted("rates").getJSONObject(0);
        assertEquals("rate", sent.getString("Operation"));
        assertEquals("3 stars", sent.getString("Name"));
        assertEquals("[gol]", sent.getString("Message"));

        // Accepting the dialog opens the store page for this package's id and finishes the screen;
        // the rate prompt flag is false after that.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceUtils.getBoolean(context, "SavedOneTimeVariables_rate_app_10.2"));
    }

    @Test
    public void reportSendsTheTextAndEmail() throws Exception {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        activity.feedbackEditText.setText("The stream stops");
        // As in feedback, the email field's text is posted in the Name field of the report.
        activity.emailEditText.setText("ana@example.com");
        activity.sendButton.performClick();
        TestHost.await(activity::isFinishing);
        JSONObject sent = posted("reports").getJSONObject(0);
        assertEquals("report", sent.getString("Operation"));
        assertEquals("The stream stops", sent.getString("Message"));
        assertEquals("ana@example.com", sent.getString("Name"));
    }
}
