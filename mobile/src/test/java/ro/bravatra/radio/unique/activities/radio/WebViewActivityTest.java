/*
 * Drives the in-app browser activity against a local content server. It is started with a page
 * address and a title as extras, and the test checks the loaded address and the action-bar title.
 * It then presses the refresh, copy and open-outside menu items in turn and checks the result of
 * each. A fresh process and server are set up before each test and the server is stopped after it.
 */
package ro.bravatra.radio.unique.activities.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.stubs.content.ContentServer;

/** The in-app browser on a page of this machine: load, refresh, copy, open outside. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private ContentServer server;

    @Before
    public void startServer() {
        TestHost.freshProcess();
        // Each test gets its own server, and every page address the activity is given is built
        // from that server's base URL.
        server = TestHost.startServer(TestHost.SAMPLE_DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsRefreshesCopiesAndOpensOutside() {
        String url = server.getBaseUrl() + "config";
        // The activity reads the extras under the keys "URL" and "Titlu"; setup() takes it through
        // create, start and resume, so the first load has already been requested when the checks
        // run.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", url).putExtra("Titlu", "Config")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Config", activity.getSupportActionBar().getTitle().toString());

        // A finished load hides the bar; refresh loads the page again and shows it.
        View progress = activity.findViewById(R.id.progressbar_Horizontal);
        progress.setVisibility(View.INVISIBLE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The bar was hidden just before, so seeing it visible again shows that the refresh itself
        // showed it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No ad is ever ready, so the page opens outside at once.
        shadowOf(activity).clickMenuItem(R.id.action_open);
        // The activity starts a chooser, and the real view intent sits inside it under
        // EXTRA_INTENT, so the address is read from that inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, view.getDataString());
    }
}
