/*
 * Full-screen display of a custom ad taken from the intent extras, or from saved state on
 * recreation. onCreate loads the ad and calls setLabels only if it may be shown, otherwise it
 * finishes. Each onResume calls startAd, which marks the ad started, stores it and runs a
 * one-second timer that posts an AdRunnable. onPause stops that timer and stores a running ad as
 * stopped. Closing with back, or clicking an ad that has a link, finishes the ad and stores it.
 * startupAd picks the cache and finish method used everywhere.
 */
package ro.bravatra.radio.unique.activities.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.model.ads.custom.items.CustomAd;
import lib.radio.common.core.model.ads.custom.items.GeneralAd;
import lib.radio.common.core.model.ads.custom.items.StartupAd;
import kit.radio.core.common.helpers.WeakHandler;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.extensions.app.LinkMovement;
import ro.bravatra.radio.unique.base.activities.BaseActivity2;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class GeneralAdActivity extends BaseActivity2 {

	private static final String TAG = "GeneralAdActivity";

	private final UiHandler uiHandler = new UiHandler(this);

	Toolbar toolbar_up;

	/**
	 * Set from the ad's duration in setLabels, shown as the toolbar title when startAd runs, and
	 * zeroed by endAd.
	 */
	int remaining_seconds = 0;

	private boolean adClicked;
	/**
	 * Once true, onResume no longer restarts the ad and onBackPressed no longer shows the wait
	 * message.
	 */
	private boolean adEnded = false;
	private CustomAd adObject = null;
	private boolean startupAd = false;

	private Timer timer = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ad);

			if (savedInstanceState != null) {
				adObject = (GeneralAd) savedInstanceState
						.getSerializable("adObject");
				startupAd = savedInstanceState
						.getBoolean("adObjectIsStartup");
			} else {
				Intent data = getIntent();

				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						adObject = (GeneralAd) extras
								.getSerializable("adObject");
						startupAd = extras.getBoolean("adObjectIsStartup");
					}
				}
			}

			// A general ad must pass isValid; a startup ad skips that check but must pass
			// canShowAtStartup. For example, startupAd true with canShowAtStartup false finishes
			// the activity without setting up any views.
			if (adObject != null && (startupAd || adObject.isValid())
					&& (!startupAd || adObject.canShowAtStartup(getApplicationContext()))) {
				setLabels();
			} else {
				AppUtils.finishActivity(this);
			}
		} catch (Throwable e) {
			Logger.error(TAG, "onCreate", e);
		}
	}

	private static class UiHandler extends WeakHandler<GeneralAdActivity> {
		UiHandler(GeneralAdActivity activity) {
		}

	}

	/**
	 * Stops the countdown for good, unlike onPause, because adEnded also keeps onResume from
	 * starting it again.
	 */
	final void endAd() {
		try {
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}

			adEnded = true;
			remaining_seconds = 0;
			toolbar_up.setTitle("");
		} catch (Throwable e) {
			Logger.error(TAG, "endAd", e);
		}
	}

	@Override
	protected void onPause() {
		try {

			super.onPause();

			// No AdRunnable is posted while paused; the next onResume creates a fresh Timer, since
			// a cancelled one cannot be reused.
			if (timer != null) {
				timer.cancel();
				timer.purge();

			}

			boolean generalAdRunning;

			try {
				// If adObject is not a StartupAd the cast throws and the catch treats the ad as
				// not running, so nothing is stored.
				StartupAd ad = ((StartupAd) adObject);

				generalAdRunning = ad != null
						&& ad.running
						&& ad.type == 1;
			} catch (Throwable inner) {
				generalAdRunning = false;
				Logger.error(TAG, "isGeneralAdRunning", inner);
			}

			// A paused ad is stored as no longer running.
			if (generalAdRunning) {
				adObject.running = false;

				// The startupAd flag, not the object's type, decides which cache receives the
				// update.
				if (!startupAd) {
					CacheClearer.general().update((GeneralAd) adObject);
				} else {
					CacheClearer.startup().update((StartupAd) adObject);
				}
			}
		} catch (Throwable e) {
			Logger.error(TAG, "onPause", e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			String imageGallery;

			// Coming back from the image gallery restarts the ad.
			if (((imageGallery = PreferenceUtils.getString(getApplicationContext(), "_imageGallery", "")) != null && !imageGallery.isEmpty())) {
				// Both gallery keys are reset first, so this restart happens once per return from
				// the gallery, even when adEnded is already true.
				PreferenceUtils.putString(getApplicationContext(), "_imageGallery", "");
				PreferenceUtils.putInt(getApplicationContext(), "_imageGalleryNo", 0);
				startAd();
			} else if (!adEnded) {
				startAd();
			}

		} catch (Throwable e) {
			Logger.error(TAG, "onResume", e);
		}
	}

	private void startAd() {
		try {
			// With zero seconds the title stays as setLabels or endAd left it, so no count is
			// shown.
			if (remaining_seconds > 0) {
				toolbar_up.setTitle(String.valueOf(remaining_seconds));
			}

			// The ad is stored right after starting so the cache reflects it as running while it
			// is on screen.
			adObject.start();

			if (!startupAd) {
				CacheClearer.general().update((GeneralAd) adObject);
			} else {
				CacheClearer.startup().update((StartupAd) adObject);
			}

			timer = new Timer();
			// run() executes on the Timer's background thread, so it only posts an AdRunnable
			// through uiHandler; the first post comes after 1000 ms, then every 1000 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						uiHandler.post(new AdRunnable(GeneralAdActivity.this));

					} catch (Throwable e) {
						Logger.error(TAG,
								"startAd doAsynchronousTask run", e);
					}

				}

			}, 1000, 1000);
		} catch (Throwable e) {
			Logger.error(TAG, "startAd", e);
		}
	}

	/**
	 * Every view starts hidden and is shown only when its ad field is non-empty; an ad with no
	 * title, description or image shows just the background.
	 */
	private void setLabels() {
		try {

			toolbar_up = findViewById(R.id.toolbarUp);
			if (toolbar_up != null) {
				toolbar_up.setNavigationIcon(R.drawable.close);
				toolbar_up.setNavigationOnClickListener(v -> onBackPressed());
				toolbar_up.setTitle("");
			}

			findViewById(R.id.clickMeLayer).setOnClickListener(this::clickMe);

			AppCompatImageView adImage = findViewById(R.id.adImage);
			adImage.setVisibility(View.GONE);

			RSTextView adDescriptionLbl = findViewById(R.id.adDescription);
			adDescriptionLbl.setVisibility(View.GONE);

			RSTextView adTitleLbl = findViewById(R.id.adTitle);
			adTitleLbl.setVisibility(View.GONE);

			remaining_seconds = adObject.duration;

			final String title = adObject.title;

			if (title != null && !title.isEmpty()) {
				try {
					// An unparseable color throws and is ignored, so the label keeps its layout
					// color.
					adTitleLbl.setTextColor(Color
							.parseColor(adObject.titleColor));
				} catch (Throwable ignored) {
				}

				adTitleLbl.setVisibility(View.VISIBLE);
				adTitleLbl
						.setText(Html.fromHtml(adObject.title));
			}

			final String desc = adObject.description;

			if (desc != null && !desc.isEmpty()) {
				try {
					adDescriptionLbl.setTextColor(Color
							.parseColor(adObject.titleColor));
				} catch (Throwable ignored) {
				}

				adDescriptionLbl.setVisibility(View.VISIBLE);
				// Web links in the description become tappable through LinkMovement, while a tap
				// elsewhere on the text counts as an ad click.
				adDescriptionLbl.setAutoLinkMask(Linkify.WEB_URLS);
				adDescriptionLbl.setText(Html
						.fromHtml(adObject.description));
				adDescriptionLbl.setClickable(true);
				adDescriptionLbl
						.setMovementMethod(LinkMovement.getInstance());
				adDescriptionLbl.setOnClickListener(this::clickMe);
			}

			final String imageUrl = adObject.imageUrl;

			// The activity must still be alive because Glide cannot start a load for a destroyed
			// activity.
			if ((imageUrl != null && !imageUrl
					.isEmpty())
					&& !isFinishing() && !AppUtils.isActivityDestroyed(this)) {

				final String imageUrlLoaded = adObject.imageUrl;
				// Clearing first cancels any earlier load into this view before the new request is
				// made.
				Glide.with(this).clear(adImage);

				String currentImageUrl = adObject.imageUrl;

				if (currentImageUrl != null && !currentImageUrl.isEmpty()) {

					// The image is decoded at imageSize square and center-cropped, with a
					// thumbnail at a tenth of that size shown first; it skips the memory cache,
					// keeps disk caching and falls back to radio_large on error.
					Glide.with(this)
							.load(adObject.imageUrl)
							.apply(
									new RequestOptions()
											.override(LayoutUtils.imageSize,
													LayoutUtils.imageSize)
											.error(R.drawable.radio_large)
											.skipMemoryCache(true)
											.diskCacheStrategy(DiskCacheStrategy.ALL)
											.centerCrop())
							.thumbnail(0.1f)
							.into(adImage);

				} else {
					adImage.setImageResource(R.drawable.radio_large);
				}

				PreferenceUtils.putInt(getApplicationContext(), "_imageGalleryNo", 0);
				adImage.setVisibility(View.VISIBLE);
			}

			try {
				// A bad background color throws before the status bar is touched, so both keep
				// their defaults.
				findViewById(R.id.RootView)
						.setBackgroundColor(
								Color.parseColor(adObject.backgroundColor));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = this.getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.setStatusBarColor(Color
							.parseColor(adObject.backgroundColor));
				}
			} catch (Throwable ignored) {
			}

			final View galleryNo = findViewById(R.id.galleryNo);

			if (galleryNo != null) {
				galleryNo.setVisibility(View.GONE);

				ArrayList<String> imagesGallery = adObject.gallery;

				// The main image counts as one more gallery image.
				int imageCount = 0;
				if (imagesGallery != null) {
					int size = imagesGallery.size();
					if (size > 0) {
						String mainImageUrl = adObject.imageUrl;
						if (mainImageUrl != null && !mainImageUrl.isEmpty()) {
							size++;
						}

						imageCount = size;
					}
				}

				// For example, a gallery of 2 plus a main image gives 3, so the counter shows and
				// tapping the image opens the gallery; a gallery of 1 with no main image gives 1
				// and stays hidden.
				if (imageCount > 1) {
					galleryNo.setVisibility(View.VISIBLE);
					adImage.setOnClickListener(v -> AppUtils.openImageGallery(adObject.imageUrl, adObject.gallery, this, R.id.adImage));

				}
			}

		} catch (Throwable e) {
			Logger.error(TAG, "setLabels", e);
		}
	}

	public void clickMe(View v) {
		try {

			// Clicks on the image are left to the gallery listener rather than counted as ad
			// clicks.
			if (v.getId() == R.id.adImage) {
				return;
			}

			// The activity-level flag is what onBackPressed later copies into the ad.
			adClicked = true;

			if (adObject != null) {
				adObject.adClicked = true;

				// With an empty link the click is only recorded and the ad keeps running.
				if (!adObject.link.isEmpty()) {

					String url_click = adObject.link;
					// The countdown is ended first, so returning from the opened link does not
					// restart the ad.
					this.endAd();

					Context context = getApplicationContext();
					CustomAd ad = adObject;
					if (!startupAd) {
						ad.finishGeneral(context);
						CacheClearer.general().update((GeneralAd) ad);
					} else {
						ad.finishStartup(context);
						CacheClearer.startup().update((StartupAd) ad);
					}

					// The activity stays open after opening the link; the user returns to it and
					// closes it with back.
					ActivityUtils.openUrl(this,
							adObject.link,
							adObject.title);
				}
			} else {
				// Without an ad, marking it ended lets onBackPressed skip the forced-wait message.
				adEnded = true;
				onBackPressed();
			}
		} catch (Throwable e) {
			Logger.error(TAG, "clickMe", e);
		}

	}

	@Override
	public void onBackPressed() {
		try {

			// While the ad is still counting and forceWaitAd is set, back only shows the wait
			// message and the activity stays.
			if (!adEnded && PlaybackState.forceWaitAd) {
				ActivityUtils.showMessage(this,
						getString(R.string.wait_ad));
			} else {

				CustomAd ad = adObject;
				// The click state of this screen overwrites the ad's own flag before it is
				// finished and stored.
				ad.adClicked = adClicked;

				if (!startupAd) {
					ad.finishGeneral(getApplicationContext());
					CacheClearer.general().update((GeneralAd) ad);
				} else {
					ad.finishStartup(getApplicationContext());
					CacheClearer.startup().update((StartupAd) ad);
				}

				AppUtils.finishActivity(this);
			}

		} catch (Throwable e) {
			Logger.error(TAG, "onBackPressed", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
