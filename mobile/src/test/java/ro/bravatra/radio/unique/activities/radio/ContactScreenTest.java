/*
 * Opens MainActivity with TestHost's sample data, moves the drawer to item 90, and checks the
 * contact screen's two tabs, the intents their rows start and the station switch made from a list
 * dialog. openContact waits until the station tab's address is filled, because the details arrive
 * later. The helpers find a tab's view among the contact fragment's children, read a TextView,
 * click a row and return the next started activity, or click a row of the latest dialog's list.
 * The server is started before each test and stopped after it.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;
import ro.bravatra.radio.unique.fragments.contact.ContactGeneralFragment;
import ro.bravatra.radio.unique.fragments.contact.ContactStationFragment;

/** The contact screen (90), opened from the drawer after a start with the first station selected. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

    /**
     * Started in openContact and stopped in stopServer, so each test talks to its own server.
     */
    private ContentServer server;
    private MainActivity activity;

    @Before
    public void openContact() {
        TestHost.freshProcess();
        // Cleared so the station details are fetched from this test's server, not taken from an
        // earlier test's cache.
        CacheManager.getStationDetailsCache().clear();
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
        TestHost.setupDone();
        activity = Robolectric.buildActivity(MainActivity.class, TestHost.mainFromSplash()).setup().get();
        activity.onMenuItemSelected(90, "");
        // The station tab may not be attached yet, which is why tab() can return null; the wait
        // ends only once its address text is non-empty.
        TestHost.await(() -> tab(ContactStationFragment.class) != null
                && text(tab(ContactStationFragment.class), R.id.addressSummary).length() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Finds the child fragment of the given type inside the contact fragment and returns its view,
     * or null while no such child exists.
     */
    private View tab(Class<? extends Fragment> type) {
        Fragment contact = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : contact.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper so posted click handlers run before the next started activity is read.
     * Returns null if nothing was started.
     */
    private Intent tap(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a row of the list dialog on top. */
    private static void pick(int position) {
        // The dialog's list is measured and laid out at a fixed 1080 by 1920 so it binds view
        // holders. Without this, findViewHolderForAdapterPosition finds nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = ((MaterialDialog) dialog).getRecyclerView();
        list.measure(1080 | 0x40000000, 1920 | 0x40000000);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void stationTabShowsTheSelectedStationAndOpensEachContact() {
        View station = tab(ContactStationFragment.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 0 takes the selected station's name; tab 1 takes a fixed string resource.
        assertEquals("Radio Impuls", tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.contact_general_tab), tabs.getTabAt(1).getText().toString());
        // Multiple streams or numbers are joined with newlines in one summary.
        assertEquals("128 kbps\n64 kbps", text(station, R.id.streamSummary));
        assertEquals("Str. Exemplu 1, București", text(station, R.id.addressSummary));
        assertEquals("0700000001\n0700000002", text(station, R.id.phoneSummary));
        assertEquals("contact@example.com", text(station, R.id.emailSummary));

        Intent map = tap(station, R.id.addressLayer);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address becomes a geo query: spaces turn into plus signs and the comma is dropped.
        assertEquals("geo:0,0?q=Str.+Exemplu+1+București", map.getDataString());

        // The started intent carries the send intent in EXTRA_INTENT, and the address is the first
        // entry of EXTRA_EMAIL.
        Intent mail = tap(station, R.id.emailLayer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The phone row lists both numbers; the chosen one is dialled.
        station.findViewById(R.id.phoneLayer).performClick();
        // Position 1 is the second number, so tel:0700000002 is dialled.
        pick(1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0700000002", dial.getDataString());
    }

    @Test
    public void generalTabShowsTheContactConfigAndOpensItsLinks() {
        View general = tab(ContactGeneralFragment.class);
        assertEquals("Str. Exemplu 1, București", text(general, R.id.addressSummary));
        assertEquals("0700000001\n0700000002", text(general, R.id.phoneSummary));
        // The live phone comes from the contact config and is separate from the station's own
        // numbers.
        assertEquals("0700000009", text(general, R.id.livePhoneSummary));
        assertEquals("Site", text(general, R.id.websiteTitle));
        assertEquals("contact@example.com", text(general, R.id.emailTitle));
        // Each network station is listed on its own line as name, dash and description.
        assertEquals("Radio Impuls - Cele mai noi hituri\nImpuls Retro - Hiturile anilor 80 și 90", text(general, R.id.networkSummary));

        // A row with a single value acts directly: the live phone row dials without a dialog.
        assertEquals("tel:0700000009", tap(general, R.id.livePhoneLayer).getDataString());
        assertEquals("geo:0,0?q=Str.+Exemplu+1+București", tap(general, R.id.addressLayer).getDataString());
        assertEquals("contact@example.com", tap(general, R.id.emailLayer)
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With none of the social apps installed, each link opens its page in the app's browser.
        int[][] links = {{R.id.websiteLayer, R.id.websiteTitle}, {R.id.facebookLayer, R.id.facebookSummary},
                {R.id.instagramLayer, R.id.instagramSummary}, {R.id.youtubeLayer, R.id.youtubeSummary},
                {R.id.whatsAppLayer, R.id.whatsAppSummary}, {R.id.twitterLayer, R.id.twitterSummary}};
        String[] titles = {"Site", "Facebook", "Instagram", "YouTube", "WhatsApp", "Twitter"};
        String[] urls = {"https://example.com/", "https://m.facebook.com/radioimpuls", "https://instagram.com/radioimpuls",
                "https://www.youtube.com/channel/UCradioimpuls", "https://api.whatsapp.com/send?phone=40700000009",
                "https://mobile.twitter.com/radioimpuls"};
        // For each pair of ids, the title text is checked and the tap must open WebViewActivity
        // with the matching URL extra.
        for (int i = 0; i < links.length; i++) {
            assertEquals(titles[i], text(general, links[i][1]));
            Intent page = tap(general, links[i][0]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("URL"));
        }
    }

    @Test
    public void theStationsDialogSwitchesTheStationShown() {
        // The network row opens the list of stations. Picking position 1 loads the second
        // station's details into the station tab.
        tab(ContactGeneralFragment.class).findViewById(R.id.networkLayer).performClick();
        pick(1);
        View station = tab(ContactStationFragment.class);
        // The details load later, so the test polls until the second address replaces the first.
        TestHost.await(() -> text(station, R.id.addressSummary).equals("Str. Exemplu 2, Cluj-Napoca"));
        assertEquals("0700000003", text(station, R.id.phoneSummary));
        assertEquals("retro@example.com", text(station, R.id.emailSummary));
        assertEquals("Impuls Retro", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());
        // The player keeps its station.
        assertEquals(1, CacheClearer.selectedStation().get().id);
    }
}
