/*
 * Builds a contact screen from a cached contact configuration. Each row (stations, address,
 * phones, live phone, website, email, share and social accounts) is hidden unless its config value
 * is non-empty, and otherwise gets its text and a click handler. populateViews fills the rows when
 * the view is created and again when a config-update-finish broadcast arrives; a
 * config-update-start broadcast shows progress in between. Each on…Click handler and showQuickInfo
 * first asks navigationHost whether an ad is due. If one is, the ad is shown and the action runs
 * from onAdClosed after a stored audio flag is cleared; if not, the action runs at once. Most
 * actions log an analytics event and then open an app, a web page, a chooser or a dialog.
 * stationDialog is the only state kept between calls, and it is dismissed in onPause.
 */
package ro.bravatra.radio.unique.fragments.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import radiokit.library.app.core.entities.models.contact.ContactConfig;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class ContactGeneralFragment extends BaseCompatFragment {

    // region "Constants"

    private static final String TAG = "ContactGeneralFragment";

    /**
     * Index of the first station in the summary loop of populateViews. That entry gets no leading
     * newline, so the joined text never starts with a blank line.
     */
    public static final int DEFAULT_INDEX = 0;

    // endregion

    // region "Members"

    private MaterialDialog stationDialog;

    // endregion

    // region "Custom Methods"

    // Each click first shows an ad when one is due and runs the action once it is closed.
    private void onStationsClick(final String name, final View view) {
        // A null navigationHost takes the same branch as "no ad due", and the dialog opens at
        // once. The title passed in is captured, so the deferred call from onAdClosed shows the
        // same heading.
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    // Every onAdClosed callback in this class writes false to this preference
                    // before running its action, so the flag is cleared before any screen the
                    // action opens.
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    showStationsDialog(name);
                }
            });
        } else {
            showStationsDialog(name);
        }
    }

    /**
     * The analytics value is the address text currently shown in the row, under the literal label
     * "Adresa". addressMapUrl is opened with ACTION_VIEW through startActivitySafely.
     */
    private void onAddressClick(final RSTextView addressSummary, final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Adresa", addressSummary.getText().toString());
                    AppUtils.startActivitySafely(getContext(),new Intent(Intent.ACTION_VIEW, Uri.parse(elements.addressMapUrl)));
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Adresa", addressSummary.getText().toString());
            AppUtils.startActivitySafely(getContext(),new Intent(Intent.ACTION_VIEW, Uri.parse(elements.addressMapUrl)));
        }
    }

    /**
     * whatsAppPhone serves as both the analytics value and the target. The installed app gets it
     * through openWhatsApp; otherwise it is appended as the phone query parameter of the web send
     * link, so a value "40700" gives a link ending in "send?phone=40700". populateViews wires this
     * only when whatsAppPhone is non-empty.
     */
    private void onWhatsAppClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "WhatsApp", elements.whatsAppPhone);
                    if (ActivityUtils.isWhatsAppInstalled(getContext())) {
                        ActivityUtils.openWhatsApp(getContext(), elements.whatsAppPhone);
                    } else {
                        FragmentActivity activity = getActivity();
                        ActivityUtils.openWebPage(activity, "https://api.whatsapp.com/send?phone=" + elements.whatsAppPhone, "WhatsApp");
                    }
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "WhatsApp", elements.whatsAppPhone);
            if (ActivityUtils.isWhatsAppInstalled(getContext())) {
                ActivityUtils.openWhatsApp(getContext(), elements.whatsAppPhone);
            } else {
                FragmentActivity activity = getActivity();
                ActivityUtils.openWebPage(activity, "https://api.whatsapp.com/send?phone=" + elements.whatsAppPhone, "WhatsApp");
            }
        }
    }

    /**
     * Same flow as the WhatsApp handler. The installed app is opened with twitterUser; otherwise
     * twitterUser becomes the path of the mobile web profile URL.
     */
    private void onTwitterClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Twitter", elements.twitterUser);
                    if (ActivityUtils.isTwitterInstalled(getContext())) {
                        ActivityUtils.openTwitter(getContext(), elements.twitterUser);
                    } else {
                        FragmentActivity activity = getActivity();
                        ActivityUtils.openWebPage(activity, "https://mobile.twitter.com/" + elements.twitterUser, "Twitter");
                    }
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Twitter", elements.twitterUser);

            if (ActivityUtils.isTwitterInstalled(getContext())) {
                ActivityUtils.openTwitter(getContext(), elements.twitterUser);
            } else {
                FragmentActivity activity = getActivity();
                ActivityUtils.openWebPage(activity, "https://mobile.twitter.com/" + elements.twitterUser, "Twitter");
            }
        }
    }

    /**
     * No installed-app check here. websiteUrl is opened through openWebPage with websiteTitle as
     * the page title, and the URL itself is logged as the analytics value.
     */
    private void onWebsiteClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Website", elements.websiteUrl);
                    ActivityUtils.openWebPage(getActivity(), elements.websiteUrl, elements.websiteTitle);
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Website", elements.websiteUrl);
            ActivityUtils.openWebPage(getActivity(), elements.websiteUrl, elements.websiteTitle);
        }
    }

    /**
     * No analytics call here, because showEmail logs its own event with the email subject. The
     * address comes from elements.email, which populateViews has already checked is non-empty.
     */
    private void onEmailClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    showEmail(elements.email, elements);
                }
            });
        } else {
            showEmail(elements.email, elements);
        }
    }

    /**
     * The analytics value is the share row's text, which populateViews sets to the actionbar_share
     * string rather than to the message. The shared text is shareMessage, then one space, then the
     * store link for this app's package.
     */
    private void onShareClick(final RSTextView shareSummary, final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Share", shareSummary.getText().toString());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // EXTRA_TEXT carries the message and link as one plain-text string. The
                    // chooser lets the user pick any app that accepts ACTION_SEND of "text/plain".
                    sendIntent.putExtra(Intent.EXTRA_TEXT, elements.shareMessage + " https://play.google.com/store/apps/details?id=ro.bravatra.radio.impuls");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_button_distribuie)), null);
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Share", shareSummary.getText().toString());
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, elements.shareMessage + " https://play.google.com/store/apps/details?id=ro.bravatra.radio.impuls");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.dialog_button_distribuie)), null);
        }
    }

    /**
     * facebookPage is logged as the analytics value. When the Facebook app is missing,
     * facebookPage is appended to the mobile site root, so the config must hold the page path and
     * not a full URL.
     */
    private void onFacebookClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Facebook", elements.facebookPage);
                    if (ActivityUtils.isFacebookInstalled(getContext())) {
                        ActivityUtils.openFacebookApp(getContext(), elements);
                    } else {
                        FragmentActivity activity = getActivity();
                        ActivityUtils.openWebPage(activity, "https://m.facebook.com/" + elements.facebookPage, "Facebook");
                    }
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Facebook", elements.facebookPage);
            if (ActivityUtils.isFacebookInstalled(getContext())) {
                ActivityUtils.openFacebookPage(getContext(), elements.facebookPageId, elements.facebookPage);
            } else {
                FragmentActivity activity = getActivity();
                ActivityUtils.openWebPage(activity, "https://m.facebook.com/" + elements.facebookPage, "Facebook");
            }
        }
    }

    /**
     * The installed app is opened with instagramUser; otherwise instagramUser becomes the path of
     * the web profile URL. populateViews wires this only when instagramUser is non-empty.
     */
    private void onInstagramClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Instagram", elements.instagramUser);
                    if (ActivityUtils.isInstagramInstalled(getContext())) {
                        ActivityUtils.openInstagram(getContext(), elements.instagramUser);
                    } else {
                        FragmentActivity activity = getActivity();
                        ActivityUtils.openWebPage(activity, "https://instagram.com/" + elements.instagramUser, "Instagram");
                    }
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Instagram", elements.instagramUser);

            if (ActivityUtils.isInstagramInstalled(getContext())) {
                ActivityUtils.openInstagram(getContext(), elements.instagramUser);
            } else {
                FragmentActivity activity = getActivity();
                ActivityUtils.openWebPage(activity, "https://instagram.com/" + elements.instagramUser, "Instagram");
            }
        }
    }

    /**
     * The installed-app path passes the whole config to openYoutube. The web fallback builds a
     * "/channel/" URL from youtubeChannel, so that field must be a channel identifier.
     */
    private void onYoutubeClick(final ContactConfig elements, final View view) {
        if (navigationHost != null && navigationHost.canShowAd(getContext())) {
            navigationHost.showAd(getContext(), new AdListener() {
                @Override
                public void onAdClosed() {
                    PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Youtube", elements.youtubeChannel);
                    if (ActivityUtils.isYoutubeInstalled(getContext())) {
                        ActivityUtils.openYoutube(getContext(), elements);
                    } else {
                        FragmentActivity activity = getActivity();
                        ActivityUtils.openWebPage(activity, "https://www.youtube.com/channel/" + elements.youtubeChannel, "Youtube");
                    }
                }
            });
        } else {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Youtube", elements.youtubeChannel);
            if (ActivityUtils.isYoutubeInstalled(getContext())) {
                ActivityUtils.openYoutube(getContext(), elements);
            } else {
                FragmentActivity activity = getActivity();
                ActivityUtils.openWebPage(activity, "https://www.youtube.com/channel/" + elements.youtubeChannel, "Youtube");
            }
        }
    }

    /**
     * Reads the contact config and the network cache, then sets every row's visibility, text and
     * click handler. Rows are handled in layout order, so a throwable partway leaves earlier rows
     * updated and later rows as they were. It is called from onViewCreated and after each
     * config-update-finish broadcast, and it re-registers every click listener each time.
     */
    private void populateViews() {
        try {
            View view = getView();

            // getView is null before the view exists or after it is destroyed. Returning here also
            // skips showDetailsWithFade at the end.
            if (view == null) {
                return;
            }

            ContactConfig elements = CacheClearer.getInstance().getContactConfig();

            // With no cached config, no row is touched and the layout keeps its inflated state;
            // the details still fade in.
            if (elements != null) {
                RSTextView networkTitle = view.findViewById(R.id.networkTitle);
                RSTextView networkSummary = view.findViewById(R.id.networkSummary);

                String title;

                // The heading text depends on hasStationNetwork, but the row's visibility below
                // depends only on the network cache size. The chosen title is reused as the
                // station dialog heading.
                if (ActivityUtils.hasStationNetwork()) {
                    title = getString(R.string.settings_category_app_network_title);
                    networkTitle.setText(title);
                    networkSummary.setText(R.string.settings_category_app_network_summary);
                } else {
                    title = getString(R.string.settings_category_app_streams_title);
                    networkTitle.setText(title);
                    networkSummary.setText(R.string.settings_category_app_streams_summary);
                }

                ArrayList<Station> array = CacheManager.getNetworkCache().getItems();
                // A null list counts as size zero, so the row is hidden.
                final int size = array != null ? array.size() : 0;
                // More than one station is needed; a single station hides the row just as an empty
                // cache does.
                final boolean isNetwork = size > 1;

                LinearLayout networkLayer = view.findViewById(R.id.networkLayer);

                if (!isNetwork) {
                    networkLayer.setVisibility(View.GONE);
                } else {
                    // Clears the summary text set just above, so the loop builds the station list
                    // from an empty string.
                    networkSummary.setText("");

                    for (int stationIndex = 0; stationIndex < size; stationIndex++) {
                        // Each pass reads back the current text and appends "name - description",
                        // with a newline before every entry but the first. Stations (A, x) and (B,
                        // y) give "A - x\nB - y".
                        networkSummary.setText(String.format("%s%s%s", networkSummary.getText(), (stationIndex == DEFAULT_INDEX ? "" : "\n"), array.get(stationIndex).name + " - " + array.get(stationIndex).description));
                    }

                    networkLayer.setVisibility(View.VISIBLE);
                    // title is assigned exactly once in either branch above, so the lambda can
                    // capture it.
                    networkLayer.setOnClickListener(v -> onStationsClick(title, v));
                }

                // A null or empty address hides the row; otherwise the address is shown and the
                // row opens the map link.
                boolean isAddress = elements.address != null && !elements.address.isEmpty();

                LinearLayout addressLayer = view.findViewById(R.id.addressLayer);

                if (!isAddress) {
                    addressLayer.setVisibility(View.GONE);
                } else {
                    addressLayer.setVisibility(View.VISIBLE);

                    RSTextView addressSummary = view.findViewById(R.id.addressSummary);

                    addressSummary.setText(elements.address);
                    // The summary view is passed in so the click handler logs whatever address
                    // text is displayed.
                    addressLayer.setOnClickListener(v -> onAddressClick(addressSummary, elements, v));
                }

                // Tracks whether a number has been written yet; this decides whether the second
                // number is appended or replaces the text.
                boolean isPhone = false;

                RSTextView phoneSummary = view.findViewById(R.id.phoneSummary);

                // When the layout has no phoneSummary, the whole phone section is skipped and
                // phoneLayer keeps its inflated visibility.
                if (phoneSummary != null) {
                    if (elements.phone != null && !elements.phone.isEmpty()) {
                        phoneSummary.setText(elements.phone);
                        isPhone = true;
                    }

                    if (elements.secondPhone != null && !elements.secondPhone.isEmpty()) {
                        if (isPhone) {
                            // Both numbers set, "111" and "222", show "111\n222"; only the second
                            // set shows "222".
                            phoneSummary.setText(String.format("%s\n%s", phoneSummary.getText(), elements.secondPhone));
                        } else {
                            phoneSummary.setText(elements.secondPhone);
                        }
                        isPhone = true;
                    }

                    LinearLayout phoneLayer = view.findViewById(R.id.phoneLayer);

                    if (isPhone) {
                        phoneLayer.setVisibility(View.VISIBLE);
                        // Tapping the row lists the numbers in a dialog through showQuickInfo
                        // instead of acting on one number directly.
                        phoneLayer.setOnClickListener(v -> showQuickInfo(elements));
                    } else {
                        phoneLayer.setVisibility(View.GONE);
                    }
                }

                // The live phone row depends only on livePhone. Its summary is made visible
                // explicitly, and clicks go to LivePhoneClickListener, which holds this fragment
                // and the config.
                boolean isLivePhone = elements.livePhone != null && !elements.livePhone.isEmpty();

                LinearLayout livePhoneLayer = view.findViewById(R.id.livePhoneLayer);

                if (!isLivePhone) {
                    livePhoneLayer.setVisibility(View.GONE);
                } else {
                    livePhoneLayer.setVisibility(View.VISIBLE);

                    TextView livePhoneSummary = view.findViewById(R.id.livePhoneSummary);

                    livePhoneSummary.setVisibility(View.VISIBLE);
                    livePhoneSummary.setText(elements.livePhone);
                    livePhoneLayer.setOnClickListener(new LivePhoneClickListener(this, elements));
                }

                // Visibility depends on websiteTitle, but the click needs websiteUrl as well. A
                // title without a URL shows a row that does nothing when tapped.
                boolean isWebsite = elements.websiteTitle != null && !elements.websiteTitle.isEmpty();

                LinearLayout websiteLayer = view.findViewById(R.id.websiteLayer);

                if (!isWebsite) {
                    websiteLayer.setVisibility(View.GONE);
                } else {
                    websiteLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.websiteTitle)).setText(elements.websiteTitle);
                    if (elements.websiteUrl != null && !elements.websiteUrl.isEmpty()) {
                        websiteLayer.setOnClickListener(v -> onWebsiteClick(elements, v));
                    }
                }

                // The email row depends only on the address itself, which is also the text shown.
                boolean isEmail = elements.email != null && !elements.email.isEmpty();

                LinearLayout emailLayer = view.findViewById(R.id.emailLayer);

                if (!isEmail) {
                    emailLayer.setVisibility(View.GONE);
                } else {
                    emailLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.emailTitle)).setText(elements.email);
                    emailLayer.setOnClickListener(v -> onEmailClick(elements, v));
                }

                // The share row appears only when there is a message to send.
                boolean isShare = elements.shareMessage != null && !elements.shareMessage.isEmpty();

                LinearLayout shareLayer = view.findViewById(R.id.shareLayer);

                if (!isShare) {
                    shareLayer.setVisibility(View.GONE);
                } else {
                    shareLayer.setVisibility(View.VISIBLE);

                    RSTextView shareSummary = view.findViewById(R.id.shareSummary);

                    // The row shows a fixed localized label, not shareMessage.
                    shareSummary.setText(getString(R.string.actionbar_share));
                    shareLayer.setOnClickListener(v -> onShareClick(shareSummary, elements, v));
                }

                // This row and the Instagram, YouTube, WhatsApp and Twitter rows after it follow
                // one pattern: the title field decides visibility and the displayed text, and a
                // second field (page, user, channel or phone) must also be non-empty before a
                // click listener is set.
                boolean isFacebook = elements.facebookTitle != null && !elements.facebookTitle.isEmpty();

                LinearLayout facebookLayer = view.findViewById(R.id.facebookLayer);

                if (!isFacebook) {
                    facebookLayer.setVisibility(View.GONE);
                } else {
                    facebookLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.facebookSummary)).setText(elements.facebookTitle);
                    if (elements.facebookPage != null && !elements.facebookPage.isEmpty()) {
                        facebookLayer.setOnClickListener(v -> onFacebookClick(elements, v));
                    }
                }

                boolean isInstagram = elements.instagramTitle != null && !elements.instagramTitle.isEmpty();

                LinearLayout instagramLayer = view.findViewById(R.id.instagramLayer);

                if (!isInstagram) {
                    instagramLayer.setVisibility(View.GONE);
                } else {
                    instagramLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.instagramSummary)).setText(elements.instagramTitle);
                    if (elements.instagramUser != null && !elements.instagramUser.isEmpty()) {
                        instagramLayer.setOnClickListener(v -> onInstagramClick(elements, v));
                    }
                }

                boolean isYoutube = elements.youtubeTitle != null && !elements.youtubeTitle.isEmpty();

                // Held as a plain View because only its visibility and click listener are used.
                View youtubeLayer = view.findViewById(R.id.youtubeLayer);

                if (!isYoutube) {
                    youtubeLayer.setVisibility(View.GONE);
                } else {
                    youtubeLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.youtubeSummary)).setText(elements.youtubeTitle);
                    if (elements.youtubeChannel != null && !elements.youtubeChannel.isEmpty()) {
                        youtubeLayer.setOnClickListener(v -> onYoutubeClick(elements, v));
                    }
                }

                boolean isWhatsApp = elements.whatsAppTitle != null && !elements.whatsAppTitle.isEmpty();

                LinearLayout whatsAppLayer = view.findViewById(R.id.whatsAppLayer);

                if (!isWhatsApp) {
                    whatsAppLayer.setVisibility(View.GONE);
                } else {
                    whatsAppLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.whatsAppSummary)).setText(elements.whatsAppTitle);
                    if (elements.whatsAppPhone != null && !elements.whatsAppPhone.isEmpty()) {
                        whatsAppLayer.setOnClickListener(v -> onWhatsAppClick(elements, v));
                    }
                }

                boolean isTwitter = elements.twitterTitle != null && !elements.twitterTitle.isEmpty();

                LinearLayout twitterLayer = view.findViewById(R.id.twitterLayer);

                if (!isTwitter) {
                    twitterLayer.setVisibility(View.GONE);
                } else {
                    twitterLayer.setVisibility(View.VISIBLE);
                    ((RSTextView) view.findViewById(R.id.twitterSummary)).setText(elements.twitterTitle);
                    if (elements.twitterUser != null && !elements.twitterUser.isEmpty()) {
                        twitterLayer.setOnClickListener(v -> onTwitterClick(elements, v));
                    }
                }
            }
        } catch (Throwable error) {
            // The error is logged and execution falls through, so the details still fade in with
            // the rows as far as they got.
            Logger.error(TAG, "onCreateView", error);
        }

        // Runs after success, after a null config and after a caught error, but not after the
        // early return for a null view.
        this.showDetailsWithFade();
    }

    /**
     * Builds one ACTION_SEND intent with the email item MIME type, the single recipient and the
     * config subject. It logs the subject as the analytics value and opens the intent in a chooser
     * with a localized title. Failures are logged.
     */
    private void showEmail(String email, ContactConfig elements) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("vnd.android.cursor.item/email");
            // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, elements.emailSubject);
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Email", elements.emailSubject);
            AppUtils.startActivitySafely(getContext(), Intent.createChooser(intent, getString(R.string.settings_category_app_email_choose)));
        } catch (Throwable error) {
            Logger.error(TAG, "showEmail", error);
        }
    }

    /**
     * Lists the configured phone numbers, each prefixed with "Tel: ", and hands the selection to
     * PhoneDialogListener.
     */
    private void showQuickInfo(ContactConfig elements) {
        try {
            Activity activity = getActivity();

            if (activity == null) {
                return;
            }

            final ArrayList<String> phones = new ArrayList<>();

            // When an ad is due, the method calls itself again from onAdClosed, and the list built
            // here goes unused. The second call asks canShowAd again before it builds the phone
            // list.
            if (navigationHost != null && navigationHost.canShowAd(getContext())) {
                navigationHost.showAd(getContext(), new AdListener() {
                    @Override
                    public void onAdClosed() {
                        PreferenceUtils.putBoolean(getContext(), "isGoogleAdAudioRunning", false);
                        showQuickInfo(elements);
                    }
                });
            } else {
                // A null config produces no dialog.
                if (elements != null) {
                    if (elements.phone != null && !elements.phone.isEmpty()) {
                        // Each entry carries the "Tel: " prefix. A config with both numbers yields
                        // two items in phone, then secondPhone, order.
                        phones.add("Tel: " + elements.phone);
                    }

                    if (elements.secondPhone != null && !elements.secondPhone.isEmpty()) {
                        phones.add("Tel: " + elements.secondPhone);
                    }

                    // The dialog is skipped when the activity is finishing or destroyed, since the
                    // ad callback can arrive after the screen has gone.
                    if (!activity.isFinishing() && !AppUtils.isActivityDestroyed(activity)) {
                        MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);

                        builder.items(phones);
                        // PhoneDialogListener receives this same list, so a tapped position maps
                        // back to its prefixed entry.
                        builder.itemsCallback(new PhoneDialogListener(this, phones, activity, elements));
                        builder = builder.negativeText(R.string.dialog_button_cancel);
                        // Cancelling goes to the shared DialogCancelListener instance; the dialog
                        // can also be dismissed by tapping outside it or pressing back.
                        builder.onNegative(DialogCancelListener.INSTANCE);
                        builder.cancelable(true);
                        builder.show();
                    }
                }
            }
        } catch (Throwable error) {
            Logger.error(TAG, "showQuickInfo", error);
        }
    }

    /**
     * The dialog is built from the stations cache, while the summary row in populateViews reads
     * the network cache. The method returns silently when the activity is gone, the stations cache
     * is empty or null, or there is no context.
     */
    private void showStationsDialog(String title) {
        try {
            Activity activity = getActivity();

            if (activity == null || activity.isFinishing() || AppUtils.isActivityDestroyed(activity)) {
                return;
            }

            ArrayList<Station> array = CacheManager.getStationsCache().getItems();
            final int arraySize = array != null ? array.size() : 0;

            // An empty or null stations list returns before any earlier dialog is dismissed.
            if (arraySize <= 0) {
                return;
            }

            // Dismissing the earlier dialog before replacing the reference keeps at most one
            // tracked station dialog, even after repeated taps.
            if (stationDialog != null) {
                stationDialog.dismiss();
            }

            Context context = getContext();

            if (context == null) {
                return;
            }

            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(context);
            builder.title(title);

            CharSequence[] sequences = new CharSequence[arraySize];

            // Labels are station names only, in cache order, so a selected position indexes the
            // same list passed to the callback.
            for (int arrayIndex = 0; arrayIndex < array.size(); arrayIndex++) {
                sequences[arrayIndex] = array.get(arrayIndex).name;
            }

            builder.items(sequences);
            // StationSelectionCallback receives the same list the labels were built from, so the
            // position it gets matches its station.
            builder.itemsCallback(new StationSelectionCallback(this, array));
            builder = builder.negativeText(R.string.dialog_button_cancel);
            builder.onNegative(DialogCancelListener.INSTANCE);
            builder.cancelable(true);
            // The dialog is kept so onPause and the next call can dismiss it.
            stationDialog = builder.show();
        } catch (Throwable error) {
            Logger.error(TAG, "showStationsDialog", error);
        }
    }

    // endregion

    // region "Inherited Methods"

    @Override
    protected IntentFilter createIntentFilter() {
        // Registers only the two config-update actions that onReceiveBroadcast acts on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.config.update.finish");
        intentFilter.addAction("ro.bravatra.radio.impuls.config.update.start");

        return intentFilter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // A null intent or an empty action returns before the superclass handler runs.
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();

            if (action == null || action.isEmpty()) {
                return;
            }

            // The superclass handler sees every broadcast with a non-empty action before this
            // class reacts to it.
            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.config.update.start": {
                    // Progress stays on screen until the matching finish broadcast arrives.
                    showProgress();
                    break;
                }
                case "ro.bravatra.radio.impuls.config.update.finish": {
                    // Rows are rebuilt from the refreshed cache, and then the details are made
                    // visible.
                    populateViews();
                    setDetailsVisibility(true);
                    break;
                }
            }
        } catch (Throwable error) {
            Logger.error(TAG, "onReceiveBroadcast", error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.contact_general_fragment, container, false);

            initialized = true;
            // The contact section's (90) display config.
            displayConfig = AppUtils.getDisplayConfig(90);
            setUpBase(view);
            return view;
        } catch (Throwable error) {
            // On failure the error is logged, the error state is shown and null is returned. With
            // no view, onViewCreated is not called and populateViews does not run from there.
            Logger.error(TAG, "onCreateView", error);
            showErrorLoading();
        }

        return null;
    }

    @Override
    public void onPause() {
        try {
            // The superclass runs first; then any open station dialog is closed so it does not
            // outlive the pause. The reference is kept, and dismissing it again later is harmless.
            super.onPause();

            if (stationDialog != null) {
                stationDialog.dismiss();
            }
        } catch (Throwable error) {
            Logger.error(TAG, "onPause", error);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The rows can be filled here because populateViews reads getView(), which only
            // returns the view once onCreateView has finished.
            populateViews();
        } catch (Throwable error) {
            Logger.error(TAG, "onViewCreated", error);
        }
    }

    // endregion
}
