/*
 * Shows one web page inside the app, taken from the "URL" and "Titlu" extras or from saved state,
 * with a horizontal progress bar, an action-bar title and a subtitle that follows the page title.
 * onCreate reads the two values, sets the layout and hands the URL to setupWebView, which binds
 * the views, configures the WebView and its clients and starts the load. The menu can reload the
 * current page through setupWebView again, open it in an external app (after an ad when one is
 * loaded) or copy it to the clipboard. The analyticsSent flag, cleared in onStart, lets the
 * browser analytics event fire only once per start, on the first load that reaches 100%. The
 * lifecycle methods pass resume, pause, stop and destroy on to the WebView.
 */
package ro.bravatra.radio.unique.activities.radio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.AdListener;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.base.activities.BaseActivity;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

public class WebViewActivity extends BaseActivity
{
    private static final String TAG = "WebViewActivity";
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Starting address and title, from the intent extras or the saved bundle; either can become
     * null when the bundle lacks the key, and setupWebView handles that case for the title.
     */
    private String url = "";
    private String title = "";
    /**
     * Set on the first load that reaches 100% so the analytics event is logged once; onStart
     * clears it again, but a refresh does not.
     */
    private boolean analyticsSent = false;

    /**
     * Runs from onCreate and again on refresh; each call looks the views up again, installs new
     * clients (replacing the previous ones) and starts a fresh load of newUrl.
     */
    private void setupWebView(String newUrl) {
        try {
            webView = findViewById(R.id.webview);
            progressBar = findViewById(R.id.progressbar_Horizontal);
            progressBar.setVisibility(View.VISIBLE);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Overview mode plus wide viewport lets the page lay out at its own width and zoom out
            // to fit the screen, and zoom support lets the user zoom back in.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            webView.setWebViewClient(new WebClient());
            // Falls back to the fixed "Radio Sounds" title when "Titlu" was missing or empty, for
            // example when the activity was started without extras.
            if(title != null && !title.isEmpty()) {
                setActionBarTitle(title);
            }
            else {
                setActionBarTitle("Radio Sounds");
            }
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    try {
                        // Reads the progress from the view rather than the argument; at 100 the
                        // bar is hidden and the event text is built as "<current url> - <page
                        // title>".
                        int prog = view.getProgress();
                        if (progressBar != null) {
                            progressBar.setProgress(prog);
                            if (prog == 100) {
                                progressBar.setVisibility(View.INVISIBLE);
                                if(!analyticsSent) {
                                    analyticsSent = true;
                                    if (webView != null) {
                                        Analytics.logEvent(getString(R.string.analytics_category_browser), getString(R.string.analytics_location_url), webView.getUrl() + " - " + webView.getTitle());
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Logger.error(TAG, "onProgressChanged", t);
                    }
                }
                // The subtitle is taken from webView.getTitle() rather than the title argument,
                // while the action-bar title set in setupWebView stays as it is.
                public void onReceivedTitle(WebView view, String title) {
                    try {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null && webView != null) {
                            actionBar.setSubtitle(webView.getTitle());
                        }
                    } catch (Throwable t) {
                        Logger.error(TAG, "onReceivedTitle", t);
                    }
                }

            });
            webView.loadUrl(newUrl);
        } catch (Throwable t) {
            Logger.error(TAG, "setLabels", t);
        }
    }

    /**
     * Keeps navigation inside this WebView: both shouldOverrideUrlLoading variants return false,
     * so followed links load here rather than being handed to another app.
     */
    private class WebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String description = error.getDescription().toString();
            String failingUrl = request.getUrl().toString();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

    }

    /**
     * A fresh start takes the values from the intent extras, or empty strings when there are none;
     * after recreation they come from the bundle written in onSaveInstanceState, so the same
     * starting page loads again. setContentView must run before setupWebView, because setupWebView
     * finds its views by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    url = "";
                    title = "";
                } else {
                    url = extras.getString("URL");
                    title = extras.getString("Titlu");
                }
            } else {
                url = savedInstanceState.getString("URL");
                title = savedInstanceState.getString("Titlu");
            }
            setContentView(R.layout.activity_webview);
            setupWebView(url);
        } catch (Throwable t) {
            Logger.error(TAG, "onCreate", t);
        }
    }

    /**
     * Saves the starting URL and title under the same keys onCreate reads; the url field never
     * follows later navigation, so recreation reloads the starting page rather than the page last
     * shown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        try {
            super.onSaveInstanceState(outState);
            outState.putString("URL", url);
            outState.putString("Titlu", title);
        } catch (Throwable t) {
            Logger.error(TAG, "onSaveInstanceState", t);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_webview, menu);
        } catch (Throwable t) {
            Logger.error(TAG, "onCreateOptionsMenu", t);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*Hande item selection*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // The toolbar home button calls onBackPressed directly, skipping the WebView history
            // that onKeyDown walks for the back key.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
            // Refresh reloads the page currently shown, not the url field, by running the whole
            // setup again; it does nothing while the WebView has no URL yet.
            if (id == R.id.menu_refresh) {
                if(webView != null) {
                    String currentUrl = webView.getUrl();
                    if(currentUrl != null && !currentUrl.isEmpty())
                    {
                        if(progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                        setupWebView(webView.getUrl());
                    }
                }
                return true;
            }
            // When the navigation host has an ad ready, opening waits for the ad to close and also
            // resets the "isGoogleAdAudioRunning" preference; otherwise it opens at once. Both
            // paths log the URL and show a chooser for an ACTION_VIEW intent, and both skip an
            // empty URL.
            if (id == R.id.action_open) {
                if (navigationHost != null && navigationHost.isAdLoaded(getApplicationContext())) {
                    navigationHost.showAd(getApplicationContext(), new AdListener() {
                        @Override
                        public void onAdClosed () {
                            PreferenceUtils.setBoolean(getApplicationContext(), "isGoogleAdAudioRunning", false);
                            String currentUrl = webView.getUrl();
                            if(currentUrl != null && !currentUrl.isEmpty())
                            {
                                Analytics.logEvent(getString(R.string.analytics_category_browser), getString(R.string.analytics_location_browser_extern), currentUrl);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                                startActivity(Intent.createChooser(i, getString(R.string.dialog_button_open)), null);

                            }
                        }
                    });
                }
                else {
                    String currentUrl = webView.getUrl();
                    if (currentUrl != null && !currentUrl.isEmpty()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                        Analytics.logEvent(getString(R.string.analytics_category_browser), getString(R.string.analytics_location_browser_extern), currentUrl);
                        startActivity(Intent.createChooser(i, getString(R.string.dialog_button_open)), null);

                    }
                }
                return true;
            }
            // Copies the current URL as plain text; a null clipboard service is skipped without a
            // message, while a thrown error shows the copy-error message instead of the success
            // one.
            if (id == R.id.action_copy) {
                String currentUrl = webView.getUrl();
                if(currentUrl != null && !currentUrl.isEmpty())
                {
                    try
                    {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if(clipboard != null)
                        {
                            android.content.ClipData clip = android.content.ClipData.newPlainText( "Copied Text", currentUrl);
                            clipboard.setPrimaryClip(clip);

                            String strMess = getString(R.string.actionbar_copy_meesage);
                            ActivityUtils.showSuccessMessage(this, strMess);
                        }
                    } catch (Throwable t) {
                        Logger.error(TAG, "onCreate", t);
                        String strError = getString(R.string.actionbar_copy_meesage_error);
                        ActivityUtils.showErrorMessage(this, strError);
                    }
                }
                return true;
            }
        } catch (Throwable t) {
            Logger.error(TAG, "onOptionsItemSelected", t);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key steps back through the WebView history first and leaves through onBackPressed
     * only when there is no history; returning true stops the default back handling from running
     * as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webView != null && webView.canGoBack())
                    webView.goBack();
                else
                    onBackPressed();
                return true;
            }
        } catch (Throwable t) {
            Logger.error(TAG, "onKeyDown", t);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Lets the WebView resume the work it paused in onPause, in step with the activity.
            if (webView != null)
                webView.onResume();
        } catch (Throwable t) {
            Logger.error(TAG, "onResume", t);
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Pauses the WebView's own processing while the activity is not in the foreground.
            if (webView != null)
                webView.onPause();
        } catch (Throwable t) {
            Logger.error(TAG, "onPause", t);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
            // Re-arms the analytics event each time the activity becomes visible again, so
            // returning to the screen logs the next complete load.
            analyticsSent = false;
        } catch (Throwable t) {
            Logger.error(TAG, "onStart", t);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Stops any load still in progress once the activity is no longer visible.
            if (webView != null)
                webView.stopLoading();
        } catch (Throwable t) {
            Logger.error(TAG, "onStop", t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // The WebView is freed after the activity's own teardown; the null check covers a
            // setup that failed before the view was found.
            if (webView != null)
                webView.destroy();
        } catch (Throwable t) {
            Logger.error(TAG, "onDestroy", t);
        }
    }
}
