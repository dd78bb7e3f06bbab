/*
 * Shows a module of buttons that link to the station's social profiles, plus a language-specific
 * "buy coffee" image, all driven by the ContentItem held in the CacheClearer singleton.
 * onCreateView inflates the layout, hands it to the base class and fills the icons.
 * internalDataGet repeats that fill on the current view, refreshes the headline and broadcasts
 * that the data changed. Each social icon appears only when its field on the item is non-empty. A
 * tap goes through an open* method, which shows an ad first when the host has one ready and runs
 * the navigation only once that ad closes.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

import lib.radio.core.common.data.cache.CacheClearer;
import app.radio.common.lib.app.AppSettings;
import common.radio.core.shared.models.content.items.ContentItem;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;


/**
 * Relies on LatestBaseFragment for rootView, navigationHost, setUpBaseRoot, showDetailsWithFade
 * and updateHeadlineTitle; this class adds only the socials-specific filling and click handling.
 */
public class SocialsFragment extends LatestBaseFragment
{

    /**
     * Refresh hook that works on getView(). Before onCreateView has produced a root, that view is
     * null, so updateSocialIcons throws inside its own try and logs; the title update and the
     * broadcast still run.
     */
    @Override
    public void internalDataGet()
    {
        try {
            updateSocialIcons(getView());
            // The title comes from the current item, which a config update may have changed.
            updateHeadlineTitle(getView());
            // Sent after both updates so receivers see the refreshed state; the last argument
            // names this fragment as the sender.
            BroadcastUtils.sendBroadcast(getContext(), "ro.bravatra.radio.impuls.fragment.data.refreshed", "SocialsFragment");
        } catch (Throwable t) {
            Logger.logError("SocialsFragment", "internalDataGet", t);
        }
    }

    /**
     * Any failure while inflating or filling returns null, so the fragment has no view and later
     * getView() calls in internalDataGet also get null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = null;
        try
        {
            root = inflater.inflate(R.layout.socials_fragment, container, false);
            // The root is passed straight to updateSocialIcons because getView() does not return
            // it until onCreateView has returned.
            setUpBaseRoot(root, null);
            updateSocialIcons(root);
        }
        catch (Throwable t)
        {
            Logger.logError("SocialsFragment", "onCreateView", t);
            root = null;
        }
        return root;
    }

    /**
     * Only delegates to the base class; no state of this fragment is released here.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Uses the cached item's title whenever an item exists, even if that title is null; the
     * localized drawer label is used only when nothing is cached.
     */
    @Override
    public String getHeadlineText()
    {
        ContentItem contentItem = CacheClearer.getInstance().getContent();
        if (contentItem != null)
            return contentItem.title;
        return App.getInstance().getString(R.string.drawer_social_media);
    }
    /**
     * The headline is display-only in this module.
     */
    @Override
    public boolean isHeadlineClickable()
    {
        return false;
    }

    /**
     * Two independent parts share one try: the coffee image, which depends only on language, and
     * the social icons, which depend on the cached item. An exception in the first part skips the
     * second, and everything is logged rather than thrown.
     */
    private void updateSocialIcons(View root)
    {
        try
        {
            final Context context = getContext();
            AppCompatImageView coffeeIcon = root.findViewById(R.id.coffeMedia);
            if (coffeeIcon != null) {
                // The timestamp query makes every call produce a distinct URL, e.g.
                // "...buy_coffee_en.png?refresh=1700000000000", so the image is fetched again
                // instead of served from a cache entry keyed by the old URL. Only a language of
                // "ro", in any case, picks the Romanian image.
                String imageUrl = "";
                final String language = AppSettings.getLanguage(context);
                if (language.equalsIgnoreCase("ro"))
                     imageUrl = "https://media.example/images/buy_coffee_ro.png" + "?refresh=" + Calendar.getInstance().getTimeInMillis();
                else imageUrl = "https://media.example/images/buy_coffee_en.png" + "?refresh=" + Calendar.getInstance().getTimeInMillis();
                // Screen size from LayoutUtils' static fields is passed as the requested image
                // size.
                int deviceWidth = LayoutUtils.screenWidth;
                int deviceHeight = LayoutUtils.screenHeight;
                // Set to true only when the load call itself returned without throwing. Network or
                // decode errors that happen later do not change it, so the icon stays visible in
                // those cases.
                boolean imageRequested = false;
                try
                {
                    RequestManager mGlide = Glide.with(context);
                    // Cancels any earlier request on this view so a slow load from a previous
                    // refresh cannot land after the new one.
                    mGlide.clear(coffeeIcon);
                    if (imageUrl != null && !imageUrl.isEmpty())
                    {
                        com.bumptech.glide.request.RequestOptions options = ActivityUtils.buildImageOptions(context, deviceWidth, deviceHeight, 0, false);
                        // A thumbnail at 10% of the full size is shown first while the full image
                        // loads.
                        mGlide.load(imageUrl).apply(options).thumbnail(0.1f).into(coffeeIcon);
                        imageRequested = true;
                    }
                }
                catch (Throwable ignored) {}
                // When no request was issued, the icon is hidden and its listener removed so a
                // blank area is not tappable.
                if (imageRequested)
                {
                    coffeeIcon.setVisibility(View.VISIBLE);
                    coffeeIcon.setOnClickListener(new CoffeeClickListener(this, context));
                }
                else
                {
                    coffeeIcon.setVisibility(View.GONE);
                    coffeeIcon.setOnClickListener(null);
                }
            }
            // The whole module, not just the icons, is hidden through rootView when no item is
            // cached or socials are disabled.
            ContentItem contentItem = CacheClearer.getInstance().getContent();
            if (contentItem != null)
            {
                if (contentItem.socialsEnabled)
                {
                rootView.setVisibility(View.VISIBLE);

                // The same pattern repeats for each network: the icon is shown and a listener
                // attached only when the field is non-null and non-empty. The lambdas capture this
                // call's contentItem, so a changed item takes effect only after the next
                // updateSocialIcons call.
                boolean facebookOk = contentItem.facebookPage != null && !contentItem.facebookPage.isEmpty();
                View facebook = root.findViewById(R.id.facebookIcon);
                if (!facebookOk)
                     facebook.setVisibility(View.GONE);
                else
                {
                    facebook.setVisibility(View.VISIBLE);
                    if (!contentItem.facebookPage.isEmpty())
                        facebook.setOnClickListener(v -> openFacebook(contentItem, v));
                }

                boolean instagramOk = contentItem.instagramUser != null && !contentItem.instagramUser.isEmpty();
                View instagram = root.findViewById(R.id.instagramIcon);
                if (!instagramOk)
                     instagram.setVisibility(View.GONE);
                else
                {
                    instagram.setVisibility(View.VISIBLE);
                    if (!contentItem.instagramUser.isEmpty())
                        instagram.setOnClickListener(v -> openInstagram(contentItem, v));
                }

                boolean youtubeOk = contentItem.youtubeChannel != null && !contentItem.youtubeChannel.isEmpty();
                View youtube = root.findViewById(R.id.youtubeIcon);
                if (!youtubeOk)
                     youtube.setVisibility(View.GONE);
                else
                {
                    youtube.setVisibility(View.VISIBLE);
                    if (!contentItem.youtubeChannel.isEmpty())
                        youtube.setOnClickListener(v -> openYoutube(contentItem, v));
                }

                boolean whatsAppOk = contentItem.whatsAppPhone != null && !contentItem.whatsAppPhone.isEmpty();
                View whatsApp = root.findViewById(R.id.whatsAppIcon);
                if (!whatsAppOk)
                     whatsApp.setVisibility(View.GONE);
                else
                {
                    whatsApp.setVisibility(View.VISIBLE);
                    if (!contentItem.whatsAppPhone.isEmpty())
                        whatsApp.setOnClickListener(v -> openWhatsApp(contentItem, v));
                }

                boolean twitterOk = contentItem.twitterUser != null && !contentItem.twitterUser.isEmpty();
                View twitter = root.findViewById(R.id.twitterIcon);
                if (!twitterOk)
                     twitter.setVisibility(View.GONE);
                else
                {
                    twitter.setVisibility(View.VISIBLE);
                    if (!contentItem.twitterUser.isEmpty())
                        twitter.setOnClickListener(v -> openTwitter(contentItem, v));
                }

                boolean webOk = contentItem.websiteUrl != null && !contentItem.websiteUrl.isEmpty();
                View web = root.findViewById(R.id.webIcon);
                if (!webOk)
                     web.setVisibility(View.GONE);
                else
                {
                    web.setVisibility(View.VISIBLE);
                    if (!contentItem.websiteUrl.isEmpty())
                        web.setOnClickListener(v -> openWebsite(contentItem, v));
                }
                // Runs only on the enabled path; the hidden paths above skip the fade.
                showDetailsWithFade();

                }
                else
                {
                    rootView.setVisibility(View.GONE);
                }
            }
            else
            {
                rootView.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            // Logged under the tag "quickRefresh", which is the name to search for in logs for
            // failures in this method.
            Logger.logError("SocialsFragment", "quickRefresh", t);
        }
    }

    /**
     * Pattern shared by every open* method: if the host exists and reports an ad, the ad is shown
     * and all logging and navigation wait for onAdClosed. If that callback never fires, nothing
     * opens. Otherwise the same steps run at once.
     */
    private void openFacebook(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    // Clears the stored "isGoogleAdAudioRunning" flag as soon as the ad closes,
                    // before navigating.
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Facebook", contentItem.facebookPage);
                    // After the ad, the whole item goes to openFacebookApp; the direct path below
                    // passes facebookId and facebookPage to openFacebookProfile.
                    if (ActivityUtils.isFacebookInstalled(SocialsFragment.this.getContext()))
                        ActivityUtils.openFacebookApp(SocialsFragment.this.getContext(), contentItem);
                    else
                        ActivityUtils.openWebPage(getActivity(), "https://m.facebook.com/" + contentItem.facebookPage, "Facebook");
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Facebook", contentItem.facebookPage);
            if (ActivityUtils.isFacebookInstalled(getContext()))
                ActivityUtils.openFacebookProfile(getContext(), contentItem.facebookId, contentItem.facebookPage);
            else
                ActivityUtils.openWebPage(getActivity(), "https://m.facebook.com/" + contentItem.facebookPage, "Facebook");
        }
    }

    private void openInstagram(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Instagram", contentItem.instagramUser);
                    if (ActivityUtils.isInstagramInstalled(SocialsFragment.this.getContext()))
                        ActivityUtils.openInstagramApp(SocialsFragment.this.getContext(), contentItem.instagramUser);
                    else
                        ActivityUtils.openWebPage(getActivity(), "https://instagram.com/" + contentItem.instagramUser, "Instagram");
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Instagram", contentItem.instagramUser);
            if (ActivityUtils.isInstagramInstalled(getContext()))
                ActivityUtils.openInstagramApp(getContext(), contentItem.instagramUser);
            else
                ActivityUtils.openWebPage(getActivity(), "https://instagram.com/" + contentItem.instagramUser, "Instagram");
        }
    }

    /**
     * The stored value is placed in the /channel/ path of the web fallback, so it must be a
     * channel id rather than a display name for that URL to resolve.
     */
    private void openYoutube(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Youtube", contentItem.youtubeChannel);
                    if (ActivityUtils.isYoutubeInstalled(SocialsFragment.this.getContext()))
                        ActivityUtils.openYoutubeApp(SocialsFragment.this.getContext(), contentItem);
                    else
                        ActivityUtils.openWebPage(getActivity(), "https://www.youtube.com/channel/" + contentItem.youtubeChannel, "Youtube");
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Youtube", contentItem.youtubeChannel);
            if (ActivityUtils.isYoutubeInstalled(getContext()))
                ActivityUtils.openYoutubeApp(getContext(), contentItem);
            else
                ActivityUtils.openWebPage(getActivity(), "https://www.youtube.com/channel/" + contentItem.youtubeChannel, "Youtube");
        }
    }

    /**
     * The phone value is passed unchanged to the app chat, or as the phone query parameter of the
     * web send link when WhatsApp is not installed.
     */
    private void openWhatsApp(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "WhatsApp", contentItem.whatsAppPhone);
                    if (ActivityUtils.isWhatsAppInstalled(SocialsFragment.this.getContext()))
                        ActivityUtils.openWhatsAppChat(SocialsFragment.this.getContext(), contentItem.whatsAppPhone);
                    else
                        ActivityUtils.openWebPage(getActivity(), "https://api.whatsapp.com/send?phone=" + contentItem.whatsAppPhone, "WhatsApp");
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "WhatsApp", contentItem.whatsAppPhone);
            if (ActivityUtils.isWhatsAppInstalled(getContext()))
                ActivityUtils.openWhatsAppChat(getContext(), contentItem.whatsAppPhone);
            else
                ActivityUtils.openWebPage(getActivity(), "https://api.whatsapp.com/send?phone=" + contentItem.whatsAppPhone, "WhatsApp");
        }
    }

    private void openTwitter(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Twitter", contentItem.twitterUser);
                    if (ActivityUtils.isTwitterInstalled(SocialsFragment.this.getContext()))
                        ActivityUtils.openTwitterApp(SocialsFragment.this.getContext(), contentItem.twitterUser);
                    else
                        ActivityUtils.openWebPage(getActivity(), "https://mobile.twitter.com/" + contentItem.twitterUser, "Twitter");
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Twitter", contentItem.twitterUser);
            if (ActivityUtils.isTwitterInstalled(getContext()))
                ActivityUtils.openTwitterApp(getContext(), contentItem.twitterUser);
            else
                ActivityUtils.openWebPage(getActivity(), "https://mobile.twitter.com/" + contentItem.twitterUser, "Twitter");
        }
    }

    /**
     * No installed-app check here; the website URL always opens in the in-app web page, titled
     * with websiteTitle.
     */
    private void openWebsite(ContentItem contentItem, View v)
    {
        if (navigationHost != null && navigationHost.isAdAvailable(getContext()))
        {
            navigationHost.showAd(getContext(), new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    PreferenceUtils.putBoolean(SocialsFragment.this.getContext(), "isGoogleAdAudioRunning", false);
                    Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Website", contentItem.websiteUrl);
                    ActivityUtils.openWebPage(getActivity(), contentItem.websiteUrl, contentItem.websiteTitle);
                }
            });
        }
        else
        {
            Analytics.logEvent(getString(R.string.analytics_category_contact_quick), "Website", contentItem.websiteUrl);
            ActivityUtils.openWebPage(getActivity(), contentItem.websiteUrl, contentItem.websiteTitle);
        }
    }
}
