package ro.bravatra.radio.unique.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import base.radio.app.core.model.config.details.VideoInfo;
import common.radio.app.core.helpers.DeviceInfo;
import common.radio.core.shared.models.content.items.ContentItem;
import core.android.app.base.entities.favorites.model.FavoriteState;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import org.json.JSONObject;
import radiokit.library.app.core.entities.models.contact.ContactConfig;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.player.YoutubePlayerActivity;
import ro.bravatra.radio.unique.activities.radio.WebViewActivity;

/**
 * UI actions of the screens: short messages and the checks and store links for the social apps.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * The network's stations are stations with streams of their own (some station has more than
     * one): the setup lists them by name, and the stream is chosen after. Otherwise each station
     * is one stream, and the setup shows them as a carousel.
     */
    public static boolean isMultiNetwork() {
        try {
            for (Station station : CacheManager.networksCache().getList()) {
                if (station.streams.size() > 1) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "isMultiNetwork", e);
        }
        return false;
    }

    public static void showToast(Context context, String message) {
        try {
            if (context != null && message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "showToast", e);
        }
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showSuccessMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showErrorMessage(Context context, String message) {
        showToast(context, message);
    }

    /**
     * Plays a video in the app's YouTube player screen (openVideo).
     */
    public static void playVideo(Activity activity, String videoUrl, String title, String subtitle, int analyticsLocationRes) {
        openVideo(activity, videoUrl, title, subtitle, analyticsLocationRes);
    }

    /**
     * Adds the track to this device's favourites on the content server, or takes it off; then
     * broadcasts …fragment.update.current.favorites.track, or …favorites.update.error on failure.
     */
    public static void toggleTrackFavorite(Activity activity, boolean fav, long trackId, long playlistId, boolean notify, boolean refresh) {
        postFavorite(activity, "tracks", trackId, fav, null);
    }

    /** The same for the podcast (or catch-up) or the show that plays. */
    public static void toggleMediaFavorite(Activity activity, boolean fav, long itemId, boolean isPodcast, boolean isSchedule, boolean isCatchup, boolean silent, boolean notify, boolean refresh) {
        postFavorite(activity, isSchedule ? "schedule" : "podcasts", itemId, fav, null);
    }

    // Takes an item off this device's favourites on the content server; the callback gets the Boolean answer.
    public static void removeFavoriteTrack(Activity activity, Context context, int trackId, ResultCallback callback) {
        postFavorite(context, "tracks", trackId, false, callback);
    }

    public static void removeFavoriteShow(Activity activity, Context context, int showId, ResultCallback callback) {
        postFavorite(context, "schedule", showId, false, callback);
    }

    private static void postFavorite(Context context, final String list, final long id, final boolean add, final ResultCallback callback) {
        try {
            new LoadTask<Boolean>(context) {
                @Override
                protected Boolean load() throws Exception {
                    JSONObject body = new JSONObject();
                    body.put("DeviceID", new DeviceInfo().getDeviceId(this.context));
                    body.put("ID", id);
                    return ContentApi.post(this.context, "favorites/" + list + (add ? "/add" : "/remove"), body).optBoolean("Result");
                }

                @Override
                protected void onResult(Boolean result) {
                    if (result) {
                        FavoriteState state = new FavoriteState();
                        state.isFavorite = add;
                        state.item = list + "/" + id;
                        CacheClearer.getCurrentFavorite().set(state);
                        BroadcastUtils.sendBroadcast(this.context, "ro.bravatra.radio.impuls.fragment.update.current.favorites.track");
                        BroadcastUtils.sendBroadcast(this.context, "ro.bravatra.radio.impuls.favorites.update.details");
                    } else {
                        BroadcastUtils.sendBroadcast(this.context, "ro.bravatra.radio.impuls.favorites.update.error");
                    }
                    if (callback != null) {
                        callback.onSuccess(result, false);
                    }
                }

                @Override
                protected void onFailure(Throwable error, boolean offline) {
                    BroadcastUtils.sendBroadcast(this.context, "ro.bravatra.radio.impuls.favorites.update.error");
                    if (callback != null) {
                        callback.onError(error, false);
                    }
                }
            }.execute();
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "postFavorite", e);
        }
    }

    /** The device's battery-optimisation settings screen, or null where there is none. */
    public static ComponentName getPowerOptionsComponent(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).resolveActivity(context.getPackageManager());
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getPowerOptionsComponent", e);
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public static boolean isYoutubeInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.youtube");
    }

    public static boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public static boolean isTwitterInstalled(Context context) {
        return isPackageInstalled(context, "com.twitter.android");
    }

    /** The contact screen's general tab. */
    public static String getGeneralTabTitle() {
        try {
            return App.getAppContext().getString(R.string.contact_general_tab);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getGeneralTabTitle", e);
        }
        return "";
    }

    /** A network of stations (more than one), rather than one station's streams. */
    public static boolean hasStationNetwork() {
        try {
            return CacheManager.getNetworkCache().getItems().size() > 1;
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "hasStationNetwork", e);
        }
        return false;
    }

    // The social apps, each opened on the radio's page.
    private static void openApp(Context context, String packageName, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            AppUtils.startActivity(context, intent);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openApp", e);
        }
    }

    public static void openWhatsApp(Context context, String phone) {
        openApp(context, "com.whatsapp", "https://api.whatsapp.com/send?phone=" + phone);
    }

    public static void openTwitter(Context context, String user) {
        openApp(context, "com.twitter.android", "twitter://user?screen_name=" + user);
    }

    public static void openInstagram(Context context, String user) {
        openApp(context, "com.instagram.android", "https://instagram.com/_u/" + user);
    }

    public static void openFacebookPage(Context context, String pageId, String page) {
        openApp(context, "com.facebook.katana", pageId != null && !pageId.isEmpty() ? "fb://page/" + pageId : "https://m.facebook.com/" + page);
    }

    public static void openFacebookApp(Context context, ContactConfig config) {
        openFacebookPage(context, config.facebookPageId, config.facebookPage);
    }

    public static void openFacebookApp(Context context, ContentItem item) {
        openFacebookPage(context, item.facebookId, item.facebookPage);
    }

    public static void openFacebookProfile(Context context, String pageId, String page) {
        openFacebookPage(context, pageId, page);
    }

    public static void openInstagramApp(Context context, String user) {
        openInstagram(context, user);
    }

    public static void openWhatsAppChat(Context context, String phone) {
        openWhatsApp(context, phone);
    }

    public static void openTwitterApp(Context context, String user) {
        openTwitter(context, user);
    }

    public static void openYoutubeApp(Context context, ContentItem item) {
        openApp(context, "com.google.android.youtube", "https://www.youtube.com/channel/" + item.youtubeChannel);
    }

    public static void openYoutube(Context context, ContactConfig config) {
        openApp(context, "com.google.android.youtube", "https://www.youtube.com/channel/" + config.youtubeChannel);
    }

    public static void openStore(Context context, String packageName) {
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!AppUtils.startActivity(context, market)) {
                AppUtils.startActivity(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openStore", e);
        }
    }

    /** The screens that show app data reload it: the same broadcast as a finished config update. */
    public static void refreshAppData(Activity activity) {
        try {
            BroadcastUtils.sendBroadcast(activity, "ro.bravatra.radio.impuls.config.update.finish");
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "refreshAppData", e);
        }
    }

    /** An email to the app's support address, in the user's mail app. */
    public static void contactSupport(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.app_name_version));
            AppUtils.startActivity(context, Intent.createChooser(intent, context.getString(R.string.settings_category_app_email_choose)));
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "contactSupport", e);
        }
    }

    // What a shown dialog reports, so that no second dialog is stacked over it.
    public static DialogInterface.OnShowListener getDialogCallback() {
        return AppUtils.getDialogShowListener();
    }

    // A message from a service or receiver, where no screen is at hand: its title and text.
    public static void showDialog(Context context, String title, String text, boolean cancelable, boolean finish) {
        try {
            showToast(context, title + "\n" + text);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "showDialog", e);
        }
    }

    // The session's metadata, as the service builds it: the live stream has genre LIVE, an audio
    // ad genre AD or the ad/pause flag; the on-air item is the default media id.

    public static boolean isSameMetadata(MediaMetadataCompat first, MediaMetadataCompat second) {
        if (first == null || second == null) {
            return first == second;
        }
        return TextUtils.equals(first.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), second.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                && TextUtils.equals(first.getString(MediaMetadataCompat.METADATA_KEY_TITLE), second.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                && TextUtils.equals(first.getString(MediaMetadataCompat.METADATA_KEY_ARTIST), second.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }

    public static boolean isLive(MediaMetadataCompat metadata) {
        return metadata == null || "LIVE".equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
    }

    public static boolean isOnAir(MediaMetadataCompat metadata) {
        return metadata != null && AppUtils.getDefaultMediaId().equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    public static boolean isAdvertising(MediaMetadataCompat metadata) {
        return metadata != null && ("AD".equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE))
                || metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE") != 0);
    }

    // The on-air item's source: the live queue's builder, from the selected station and the latest track.
    public static QueueManager getCurrentSource() {
        return new QueueManager(null, App.getAppContext(), null);
    }

    // The on-air item's metadata, as the service plays it; null when it can't be built.
    public static MediaMetadataCompat getMetadata(QueueManager source, Context context, Object queue, Object extras) {
        try {
            return source.buildLive();
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getMetadata", e);
        }
        return null;
    }

    // With nothing on air: the station's name and description.
    public static String getDefaultTitle() {
        try {
            Station station = CacheClearer.selectedStation().get();
            return station != null ? station.name : App.getAppContext().getString(R.string.app_name);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getDefaultTitle", e);
        }
        return "";
    }

    public static String getDefaultSubtitle(Context context) {
        try {
            Station station = CacheClearer.selectedStation().get();
            return station != null && station.description != null ? station.description : "";
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getDefaultSubtitle", e);
        }
        return "";
    }

    // The station's art stands for an item without metadata.
    public static boolean useDefaultImage() {
        return true;
    }

    /** An ad plays: the player shows it with its address. */
    public static boolean isAd(MediaMetadataCompat metadata) {
        return metadata != null && "AD".equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
    }

    public static void openAdUrl(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    /** The chosen station's name and description, shown while nothing has played. */
    public static String getRadioTitle() {
        Station station = CacheClearer.selectedStation().get();
        return station != null ? station.name : "";
    }

    public static String getRadioSubtitle(Context context) {
        return getDefaultSubtitle(context);
    }

    /** The chosen station has its own image. */
    public static boolean hasRadioImage() {
        Station station = CacheClearer.selectedStation().get();
        return station != null && station.imageUrl != null && !station.imageUrl.isEmpty();
    }

    public static boolean showRadioImage() {
        return hasRadioImage();
    }

    /**
     * The show on air: the schedule item the server marks selected; null when none is known.
     */
    public static LiteScheduleItem getCurrentSchedule() {
        try {
            for (LiteScheduleItem item : CacheManager.getScheduleItems(0).getItems()) {
                if (item != null && item.selected) {
                    return item;
                }
            }
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "getCurrentSchedule", e);
        }
        return null;
    }

    public static void loadImage(Context context, ImageView view, int width, int height, String url, int placeholderRes) {
        try {
            if (context == null || view == null) {
                return;
            }
            RequestOptions options = buildImageOptions(context, width, height, placeholderRes, false);
            Glide.with(context).load(url).apply(options).into(view);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "loadImage", e);
        }
    }

    /**
     * Opens a web page in the app's browser screen.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        try {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("Titlu", title);
            AppUtils.startActivity(activity, intent);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openWebPage", e);
        }
    }

    public static void openLink(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    /**
     * Plays a YouTube video in the app's player (extras key, title, subtitle); the player plays the
     * video kept as the current details.
     */
    public static void openVideo(Activity activity, String videoId, String title, String subtitle, int analyticsLocationRes) {
        try {
            Analytics.trackEvent(activity.getString(R.string.analytics_category_app), activity.getString(analyticsLocationRes), title);
            VideoInfo video = new VideoInfo();
            video.videoId = videoId;
            CacheClearer.currentDetails().set(video);
            Intent intent = new Intent(activity, YoutubePlayerActivity.class);
            intent.putExtra("key", videoId);
            intent.putExtra("title", title);
            intent.putExtra("subtitle", subtitle);
            AppUtils.startActivity(activity, intent);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "openVideo", e);
        }
    }

    /**
     * Loads an image into view on a parent of the given background colour; the view shows at once
     * with the placeholder until the image arrives.
     */
    public static void loadImage(View parent, int backgroundColorRes, Context context, ImageView view, int width, int height, String url, int placeholderRes, boolean circle) {
        try {
            if (parent != null && context != null) {
                parent.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            loadImage(context, view, width, height, url, placeholderRes);
        } catch (Throwable e) {
            Logger.error("ActivityUtils", "loadImage", e);
        }
    }

    public static void openAd(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }

    /** Glide's options for an image of this size; placeholderRes 0 for none, circle to crop it round. */
    public static RequestOptions buildImageOptions(Context context, int width, int height, int placeholderRes, boolean circle) {
        RequestOptions options = new RequestOptions();
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        if (placeholderRes != 0) {
            options = options.placeholder(placeholderRes);
        }
        return circle ? options.circleCrop() : options;
    }

    public static void openUrl(Activity activity, String url, String title) {
        openWebPage(activity, url, title);
    }
}
