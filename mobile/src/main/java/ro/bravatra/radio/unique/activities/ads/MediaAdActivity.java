/*
 * Shows a full-screen ad taken from the first active entry among four cached ad slots, checked in
 * the order primary, fallback primary, secondary, fallback secondary, and records the chosen slot
 * as adSource 1 to 4. setLabels runs from onCreate: it picks the ad, fills in the image, text,
 * colors and gallery counter, and loads a countdown from the ad's duration. onResume then calls
 * startAd, which checks the slots again and, while seconds remain, schedules a one-second timer
 * that posts tick work to the handler. endAd stops the timer and marks the ad as ended. Back
 * navigation is refused while the ad is still running online with playback on; otherwise, and on
 * clicks, the chosen slot's ad is updated and saved back before the activity closes or a link
 * opens.
 */
package ro.bravatra.radio.unique.activities.ads;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.radio.common.lib.data.holder.DataHolder;
import lib.radio.core.common.data.cache.CacheClearer;
import core.app.lib.base.network.responses.content.ads.AdItem;
import core.app.lib.base.network.responses.content.ads.PrimaryAdItem;
import core.app.lib.base.network.responses.content.ads.SecondaryAdItem;
import kit.radio.core.common.utils.AppUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.lib.base.helpers.NetworkUtils;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.extensions.app.LinkMovement;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class MediaAdActivity extends BaseActivity2 {

    /**
     * Receives the TickRunnable posted by the timer. java.util.Timer runs its tasks on a
     * background thread, so the tick work is handed over through this handler.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);
    private boolean startupAd = false;
    Toolbar toolbar;
    private Timer adTimer;
    /**
     * Starts at the ad's duration when the ad has a countdown. endAd resets it to 0, and startAd
     * only starts a timer while it is above 0.
     */
    int secondsLeft = 0;
    /**
     * Set only by endAd. Until it is true, onBackPressed may refuse to close, and onResume
     * restarts the countdown.
     */
    private boolean adEnded = false;
    private boolean adClicked;
    /**
     * Tells which slot the shown ad came from: 1 primary, 2 fallback primary, 3 secondary, 4
     * fallback secondary. It stays 0 when no slot held an active ad, and then no switch below
     * touches any slot.
     */
    private int adSource = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_ad);

            if (savedInstanceState != null) {
                // On recreation the saved-state flag is preferred. On a first launch the flag
                // comes from the launching intent's extras, and a missing key yields false.
                startupAd = savedInstanceState.getBoolean("adObjectIsStartup");
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        startupAd = extras.getBoolean("adObjectIsStartup");
                    }
                }
            }

            // Picks the ad and sets adSource and secondsLeft. startAd in onResume depends on both
            // values.
            setLabels();

        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "onCreate", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed () {

        try {

            // restrict closing the ad
            boolean isOnline = NetworkUtils.isOnline();
            // The close is blocked only when all of these hold: the ad has not ended, the device
            // is online, ads are enabled and App.isPlaying is true. If any one is false, the code
            // falls through to saving and closing.
            if (!adEnded && isOnline && PlaybackState.adsEnabled) {
                if (App.isPlaying) {
                    ActivityUtils.showMessage(this, this.getString(R.string.wait_ad));
                    return;
                }
            }

            AdItem ad = null;
            DataHolder<PrimaryAdItem> primarySlot = null;
            DataHolder<PrimaryAdItem> fallbackPrimarySlot = null;
            DataHolder<SecondaryAdItem> secondarySlot = null;
            DataHolder<SecondaryAdItem> fallbackSecondarySlot = null;

            // Only the slot the ad was shown from is written back. With adSource 0 no case
            // matches, and the activity simply closes.
            switch (adSource) {
                case 1:
                    primarySlot = CacheClearer.primarySlot();
                    ad = primarySlot.get();
                    if (ad != null) {
                        // An ad that went inactive meanwhile is still updated if the countdown
                        // already finished.
                        if (ad.active || adEnded) {
                            ad.adClicked = adClicked;
                            ad.keepOpen = false;
                            // Primary-slot ads are consumed on every close that reaches this
                            // point. The secondary cases below call onRemove only after the ad has
                            // ended.
                            ad.onConsume(getApplicationContext());
                            primarySlot.save((PrimaryAdItem) ad);
                        }
                    }
                    break;
                case 2:
                    fallbackPrimarySlot = CacheClearer.fallbackPrimarySlot();
                    ad = fallbackPrimarySlot.get();
                    if (ad != null) {
                        if (ad.active || adEnded) {
                            ad.adClicked = adClicked;
                            ad.keepOpen = false;
                            ad.onConsume(getApplicationContext());
                            fallbackPrimarySlot.save((PrimaryAdItem) ad);
                        }
                    }
                    break;
                case 3:
                    secondarySlot = CacheClearer.secondarySlot();
                    ad = secondarySlot.get();
                    if (ad != null) {
                        if (ad.active || adEnded) {
                            ad.adClicked = adClicked;
                            ad.keepOpen = false;
                            if (adEnded)
                                ad.onRemove(getApplicationContext());
                            secondarySlot.save((SecondaryAdItem) ad);
                        }
                    }
                    break;
                case 4:
                    fallbackSecondarySlot = CacheClearer.fallbackSecondarySlot();
                    ad = fallbackSecondarySlot.get();
                    if (ad != null) {
                        if (ad.active || adEnded) {
                            ad.adClicked = adClicked;
                            ad.keepOpen = false;
                            if (adEnded)
                                ad.onRemove(getApplicationContext());
                            fallbackSecondarySlot.save((SecondaryAdItem) ad);
                        }
                    }
                    break;
            }

            // Reached after any slot handling, including when the slot was empty or the ad
            // inactive and not ended.
            AppUtils.closeActivity(MediaAdActivity.this);

        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "onBackPressed", e);
        }
    }

    @Override
    protected void onResume() {

        try {

            super.onResume();

            // A non-empty "_imageGallery" value is cleared together with "_imageGalleryNo". In
            // that case startAd runs even if the ad has already ended.
            String gallery = PreferenceUtils.getString(getApplicationContext(), "_imageGallery", "");
            if (gallery != null && !gallery.isEmpty()) {
                // reset
                PreferenceUtils.putString(getApplicationContext(), "_imageGallery", "");
                PreferenceUtils.putInt(getApplicationContext(), "_imageGalleryNo", 0);
                startAd();
            }

            else {
                // Without that gallery value, startAd runs only for an unfinished ad. A returning
                // user resumes the countdown from the remaining secondsLeft.
                if (!adEnded) {
                    startAd();
                }
            }

        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Stops ticks while the activity is hidden, but keeps secondsLeft. A cancelled
            // java.util.Timer cannot schedule again, which is why startAd builds a new one.
            if (adTimer != null) {
                adTimer.cancel();
                adTimer.purge();
            }
        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "onPause", e);
        }
    }

    /**
     * Stops the countdown and marks the ad as finished. After this, onBackPressed always closes
     * and onResume no longer restarts the timer.
     */
    final void endAd() {

        try {
            if (adTimer != null) {
                adTimer.cancel();
                adTimer.purge();
            }
            // This flag lets onBackPressed consume a primary ad or remove a secondary ad even if
            // it is no longer active.
            adEnded = true;
            secondsLeft = 0;
            // update ui
            toolbar.setTitle("");
        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "endAd", e);
        }
    }

    private static class WeakActivityHandler extends WeakHandler<MediaAdActivity> {
        WeakActivityHandler(MediaAdActivity ref) {}
    }

    private void startAd() {

        try {
            // Runs the same slot priority as setLabels, but only to check that some active ad
            // still exists. adSource is not changed here.
            AdItem ad = null;
            ad = CacheClearer.primarySlot().get();
            if (ad != null) {
                if (!ad.active)
                    ad = null;
            }
            if (ad == null) {
                ad = CacheClearer.fallbackPrimarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                }
            }
            if (ad == null) {
                ad = CacheClearer.secondarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                }
            }
            if (ad == null) {
                ad = CacheClearer.fallbackSecondarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                }
            }

            // With no active ad left, endAd sets secondsLeft to 0, so the countdown block below is
            // skipped.
            if (ad == null)
                endAd();

            // start count down
            if (secondsLeft > 0) {
                // A new Timer is needed on every resume because onPause cancels the previous one.
                // The first tick comes after 1000 ms and then repeats every 1000 ms.
                adTimer = new Timer();
                adTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            handler.post(new TickRunnable(MediaAdActivity.this));
                        }
                        catch (Throwable e) {
                            Logger.error("MediaAdActivity", "startAd doAsynchronousTask run", e);
                        }
                    }
                }, 1000, 1000);
                // Shows the starting count right away, so the title is not empty during the first
                // second.
                toolbar.setTitle("" + secondsLeft);
            }

        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "startAd", e);
        }
    }

    private void setLabels() {

        try {

            // toolbar
            toolbar = findViewById(R.id.toolbarUp);
            // The later setTitle calls in startAd and endAd use this field.
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.close);
                toolbar.setNavigationOnClickListener(new CloseClickListener(this));
                toolbar.setTitle("");
            }
            // The image, description and title start hidden. Each becomes visible only when the ad
            // has a non-empty value for it.
            AppCompatImageView imgView = findViewById(R.id.adImage);
            imgView.setVisibility(View.GONE);
            View clickMeLayer = findViewById(R.id.clickMeLayer);
            // Taps anywhere on this layer go to clickMe, which marks the ad as clicked and may
            // open its link.
            clickMeLayer.setOnClickListener(this::clickMe);
            RSTextView descriptionView = findViewById(R.id.adDescription);
            descriptionView.setVisibility(View.GONE);
            RSTextView titleView = findViewById(R.id.adTitle);
            titleView.setVisibility(View.GONE);

            // The first slot holding an active ad wins. For example, if the primary ad is inactive
            // and the fallback primary is active, adSource becomes 2 and the secondary slots are
            // never read.
            AdItem ad = null;
            ad = CacheClearer.primarySlot().get();
            if (ad != null) {
                if (ad.active)
                    adSource = 1;
                else
                    ad = null;
            }
            if (ad == null) {
                ad = CacheClearer.fallbackPrimarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                    else {
                        adSource = 2;
                    }
                }
            }
            if (ad == null) {
                ad = CacheClearer.secondarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                    else {
                        adSource = 3;
                    }
                }
            }
            if (ad == null) {
                ad = CacheClearer.fallbackSecondarySlot().get();
                if (ad != null) {
                    if (!ad.active) {
                        ad = null;
                    }
                    else {
                        adSource = 4;
                    }
                }
            }
            if (ad != null) {

                // Without a countdown, secondsLeft stays 0, so startAd never schedules a timer for
                // this ad.
                if (ad.hasCountdown)
                    secondsLeft = ad.duration;

                // image
                if (ad.imageUrl != null && !ad.imageUrl.isEmpty()) {
                    // Glide must not be started for a finishing or destroyed activity.
                    if (!isFinishing() && !AppUtils.isActivityDestroyed(this)) {
                        // Clears any earlier request on the view before loading, so an older load
                        // cannot land in it later.
                        Glide.with(this).clear(imgView);
                        if (ad.imageUrl != null && !ad.imageUrl.isEmpty()) {
                            // Loads a square image of LayoutUtils.imageSize, cropped to the
                            // center, and falls back to the radio_large drawable on error. It
                            // skips the memory cache but caches on disk, and thumbnail(0.1f) shows
                            // a tenth-size preview first.
                            RequestOptions requestOptions = new RequestOptions()
                                    .override(LayoutUtils.imageSize, LayoutUtils.imageSize)
                                    .error(R.drawable.radio_large)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .centerCrop();
                            Glide
                                    .with(this)
                                    .load(ad.imageUrl)
                                    .apply(requestOptions)
                                    .thumbnail(0.1f)
                                    .into(imgView);
                        }
                        else {
                            imgView.setImageResource(R.drawable.radio_large);
                        }
                        // Resets the gallery position whenever a new main image is shown.
                        PreferenceUtils.putInt(getApplicationContext(), "_imageGalleryNo", 0);
                        imgView.setVisibility(View.VISIBLE);
                    }
                }

                // title
                if (ad.title != null && !ad.title.isEmpty()) {
                    try {
                        // Color.parseColor throws on a malformed or null string. The catch keeps
                        // the layout's default text color in that case.
                        int clr = Color.parseColor(ad.titleColor);
                        titleView.setTextColor(clr);
                    }
                    catch (Throwable ignored) {}
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(Html.fromHtml(ad.title));
                }
                // description
                if (ad.description != null && !ad.description.isEmpty()) {
                    try {
                        int clr = Color.parseColor(ad.titleColor);
                        descriptionView.setTextColor(clr);
                    }
                    catch (Throwable ignored) {}
                    descriptionView.setVisibility(View.VISIBLE);
                    // Plain web addresses in the text become links, and LinkMovement handles taps
                    // on them. Taps elsewhere in the text still reach clickMe.
                    descriptionView.setAutoLinkMask(Linkify.WEB_URLS);
                    descriptionView.setText(Html.fromHtml(ad.description));
                    descriptionView.setClickable(true);
                    descriptionView.setMovementMethod(LinkMovement.getInstance());
                    descriptionView.setOnClickListener(this::clickMe);
                }

                // background color
                try {
                    View mainView = findViewById(R.id.RootView);
                    // If this color fails to parse, the status-bar block below is skipped as well,
                    // since it sits in the same try.
                    int clr = Color.parseColor(ad.backgroundColor);
                    mainView.setBackgroundColor(clr);

                    // status bar
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        // clear FLAG_TRANSLUCENT_STATUS flag:
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        // finally change the color
                        window.setStatusBarColor(Color.parseColor(ad.backgroundColor));
                    }
                }
                catch (Throwable ignored) {}

                // gallery
                View galleryNo = findViewById(R.id.galleryNo);
                if (galleryNo != null) {
                    // Hidden by default. It is shown only when the main image plus the gallery
                    // give more than one picture.
                    galleryNo.setVisibility(View.GONE);
                    ArrayList<String> urls = ad.gallery;
                    if (urls != null) {
                        int c = urls.size();
                        if (c > 0) {
                            // The main image counts as one extra picture. For example, 1 gallery
                            // URL plus an image gives c = 2, so the counter shows and the image
                            // opens the gallery. 1 URL with no image gives 1, and it stays hidden.
                            // An empty gallery is never counted.
                            if (ad.imageUrl != null && !ad.imageUrl.isEmpty())
                                c++;
                            if (c > 1) {
                                galleryNo.setVisibility(View.VISIBLE);
                                imgView.setOnClickListener(new GalleryClickListener(this, ad));
                            }
                        }
                    }
                }
            }
            else {
                // No slot held an active ad, so the activity closes right away.
                AppUtils.closeActivity(MediaAdActivity.this);
            }

        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "setLabels", e);
        }
    }

    /**
     * Shared handler for the tap layer and the description view. It marks the ad as clicked in
     * both the activity and its slot, then follows the ad's link.
     */
    public void clickMe(View v) {

        try {

            // Taps coming from the image view are ignored here.
            if (v.getId() == R.id.adImage)
                return;

            // Kept so that onBackPressed copies the click into the slot's ad on close, even if the
            // slot lookup below finds nothing.
            adClicked = true;
            AdItem ad = null;
            DataHolder<PrimaryAdItem> primarySlot = null;
            DataHolder<PrimaryAdItem> fallbackPrimarySlot = null;
            DataHolder<SecondaryAdItem> secondarySlot = null;
            DataHolder<SecondaryAdItem> fallbackSecondarySlot = null;

            switch (adSource) {
                case 1:
                    primarySlot = CacheClearer.primarySlot();
                    ad = primarySlot.get();
                    if (ad != null) {
                        ad.adClicked = true;
                        primarySlot.save((PrimaryAdItem) ad);
                    }
                    break;
                case 2:
                    fallbackPrimarySlot = CacheClearer.fallbackPrimarySlot();
                    ad = fallbackPrimarySlot.get();
                    if (ad != null) {
                        ad.adClicked = true;
                        fallbackPrimarySlot.save((PrimaryAdItem) ad);
                    }
                    break;
                case 3:
                    secondarySlot = CacheClearer.secondarySlot();
                    ad = secondarySlot.get();
                    if (ad != null) {
                        ad.adClicked = true;
                        secondarySlot.save((SecondaryAdItem) ad);
                    }
                    break;
                case 4:
                    fallbackSecondarySlot = CacheClearer.fallbackSecondarySlot();
                    ad = fallbackSecondarySlot.get();
                    if (ad != null) {
                        ad.adClicked = true;
                        fallbackSecondarySlot.save((SecondaryAdItem) ad);
                    }
                    break;
            }

            // open the link?
            if (ad != null) {
                // Opens the link only when it is non-empty. The ad's title is passed along with
                // it, and the activity stays open.
                if (!ad.link.isEmpty()) {
                    ActivityUtils.openLink(MediaAdActivity.this, ad.link, ad.title);
                }
            }
            else
                onBackPressed();
        }
        catch (Throwable e) {
            Logger.error("MediaAdActivity", "clickMe", e);
        }
    }

}
