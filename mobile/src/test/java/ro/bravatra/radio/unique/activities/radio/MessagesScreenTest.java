/*
 * Robolectric tests for the messages screen (section 190), opened from the drawer on MainActivity
 * with the sample content server. Each test clears the message and ban caches, then opens the
 * screen and waits for the 3 sample messages. Messages are typed into the message box and sent
 * with the send button. The first send shows a warning and then a name and location dialog, and
 * the result is checked both in the list and in the server's own message listing. A second test
 * covers the banned-device dialog and the empty message that sends nothing and opens no dialog.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;

/** Messages to the studio (screen 190), opened from the drawer, on the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void startServer() {
        TestHost.freshProcess();
        // Both caches are cleared before the server starts, so the list and ban state come from
        // this test's server and not from an earlier test.
        CacheManager.getMessagesSource().clear();
        CacheClearer.getBanStatus().clear();
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
    }

    private void openMessages() {
        activity = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup().get();
        // The empty second argument is passed as it stands. The await then waits for the
        // fragment's list to hold the 3 sample messages.
        activity.onMenuItemSelected(190, "");
        TestHost.await(() -> list() != null && list().getAdapter() != null && list().getAdapter().getItemCount() == 3);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private RecyclerView list() {
        // Returns null while the shown fragment has no view yet, so the await in openMessages
        // keeps polling instead of failing.
        return shown().getView() == null ? null : shown().getView().findViewById(R.id.playlist);
    }

    private String firstRow() {
        RecyclerView list = list();
        // Sized to 1080 by 1920 and laid out so that adapter position 0, the newest message, has a
        // view holder to read from.
        list.measure(1080 | 0x40000000, 1920 | 0x40000000);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rowTitle)).getText().toString();
    }

    private void send(String text) {
        ((EditText) shown().getView().findViewById(R.id.messageBox)).setText(text);
        shown().getView().findViewById(R.id.sendMessage).performClick();
        // Idles the main looper so the click's posted work, such as showing a dialog, has run
        // before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one was dismissed. The
        // tests use this to assert that no dialog came up.
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    @Test
    public void sendsWithNameAndLocationAfterTheWarningShownOnce() throws Exception {
        openMessages();
        // Before sending, the top row is the newest sample message. After a send, the new message
        // takes row 0 and the count grows by one.
        assertEquals("Salutări din Cluj! O dedicație pentru colegii de birou.", firstRow());
        send("Salut studio");
        MaterialDialog warning = latestDialog();
        assertEquals(activity.getString(R.string.message_senddetails_Warn), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog details = latestDialog();
        ((EditText) details.getCustomView().findViewById(R.id.txtName)).setText(" Ana ");
        ((EditText) details.getCustomView().findViewById(R.id.txtLocation)).setText("Iași");
        // The name is typed as " Ana " but the posted record must hold "Ana", so the spaces are
        // trimmed before sending.
        details.getActionButton(DialogAction.POSITIVE).performClick();
        TestHost.await(() -> list().getAdapter().getItemCount() == 4);
        assertEquals("Salut studio", firstRow());
        String posted;
        // Page 1 with size 1 returns only the newest message from the server, read as raw JSON to
        // check the fields actually posted.
        try (InputStream in = new URL(server.getBaseUrl() + "list/messages?page=1&size=1").openStream()) {
            posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(posted, posted.contains("\"Name\":\"Ana\"") && posted.contains("\"Location\":\"Iași\"")
                && posted.contains("\"Operation\":\"message\""));

        // The second message goes straight out: no warning again, the details are kept.
        ShadowDialog.reset();
        // The dialog record was reset just before, so a null here means this send showed neither
        // the warning nor the details dialog.
        send("Încă una");
        assertEquals(null, latestDialog());
        TestHost.await(() -> list().getAdapter().getItemCount() == 5);
        assertEquals("Încă una", firstRow());
    }

    @Test
    public void aBannedDeviceIsToldWhyAndAnEmptyMessageGoesNowhere() {
        // This device is on the server's banned list (sample data).
        android.content.Context context = TestHost.context();
        // The device ID is written before openMessages, so it is already in place when the first
        // send checks the ban.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "000000000000dead");
        openMessages();
        send("Salut");
        // The reason text from the sample data is formatted into the banned_text string, and the
        // dialog must show exactly that.
        assertEquals(String.format(activity.getString(R.string.banned_text), "Mesaje publicitare repetate"),
                latestDialog().getContentView().getText().toString());
        latestDialog().dismiss();

        // Clears the ban and presets the warning flag, name and location, so that only the empty
        // text can stop the next send from going out.
        CacheClearer.getBanStatus().clear();
        core.app.shared.base.utils.PreferenceUtils.putBoolean(context, "SavedOneTimeVariables_messages_warning_message", false);
        core.app.shared.base.utils.PreferenceUtils.putString(context, "messages_name", "Ana");
        core.app.shared.base.utils.PreferenceUtils.putString(context, "messages_location", "Iași");
        ShadowDialog.reset();
        send("");
        assertEquals(null, latestDialog());
        // An extra idle lets any late reply land before the count is checked; it must stay at the
        // 3 sample messages.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, list().getAdapter().getItemCount());
    }
}
