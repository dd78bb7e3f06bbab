package core.app.lib.base.network.responses.content.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import app.radio.common.lib.model.ads.campaign.video.VideoAd;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import lib.app.shared.core.data.model.ads.config.AdItemImpl;
import lib.radio.common.core.model.ads.custom.items.GeneralAd;
import lib.radio.common.core.model.ads.custom.items.StartupAd;

/**
 * The root of the app's ads: one ad the server configured, shown on its own screen when
 * showInActivity is set. Its kind ("Kind" on the server) picks the class and so the screen:
 * general and startup ads (GeneralAdActivity), primary and secondary slot ads (MediaAdActivity),
 * video files (VideoAdActivity) and YouTube videos (YoutubeAdActivity).
 */
public class AdItem implements Serializable {

    public long id;
    public boolean active;
    public boolean running;
    public boolean adClicked;
    public boolean keepOpen;
    public boolean hasCountdown;
    public int duration;
    public String imageUrl = "";
    public String title = "";
    public String titleColor = "";
    public String description = "";
    public String backgroundColor = "";
    public ArrayList<String> gallery = new ArrayList<>();
    public String link = "";
    public boolean skippable;
    public int skipSeconds;
    public boolean showInActivity;
    /** Whether the server marked the ad to show as soon as it is loaded. */
    public boolean instant;
    /** Whether a slot ad goes to its slot's fallback. */
    public boolean fallback;

    /** Ready to show: active with its image, while the config has ads on. */
    public boolean isReady() {
        return PlaybackState.adsEnabled && active && imageUrl != null && !imageUrl.isEmpty();
    }

    // Marks the ad for loading again; the ad tasks fill it.
    public void reload() {
        active = false;
    }

    /** The ad is about to play: it counts as shown from now on. */
    public void prepare() {
        active = true;
    }

    public void start() {
        running = true;
    }

    /** The ad played to its end (or was left): it is not shown again. */
    public void complete(Context context) {
        running = false;
        active = false;
    }

    /** A primary ad is used up when its screen closes. */
    public void onConsume(Context context) {
        complete(context);
    }

    /** A secondary ad leaves its slot once its countdown has ended. */
    public void onRemove(Context context) {
        complete(context);
    }

    /**
     * The ad of one server item, of the class its "Kind" names (general, startup, primary,
     * secondary, video, youtube); null for null input or an unknown kind.
     */
    public static AdItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AdItem item;
            switch (json.optString("Kind", "")) {
                case "general":
                    item = new GeneralAd();
                    break;
                case "startup":
                    item = new StartupAd();
                    ((StartupAd) item).type = json.optInt("Type", 1);
                    break;
                case "primary":
                    item = new PrimaryAdItem();
                    break;
                case "secondary":
                    item = new SecondaryAdItem();
                    break;
                case "video":
                    item = new AdItemImpl();
                    ((AdItemImpl) item).url = json.optString("Url", null);
                    ((AdItemImpl) item).showControls = json.optBoolean("ShowControls");
                    break;
                case "youtube":
                    item = new VideoAd();
                    ((VideoAd) item).videoId = json.optString("VideoID", "");
                    break;
                default:
                    return null;
            }
            item.id = json.optLong("ID");
            item.active = json.optBoolean("Active", true);
            item.instant = json.optBoolean("Instant");
            item.fallback = json.optBoolean("Fallback");
            item.showInActivity = json.optBoolean("ShowInActivity", true);
            item.hasCountdown = json.optBoolean("HasCountdown");
            item.duration = json.optInt("Duration");
            item.imageUrl = json.optString("ImageUrl", "");
            item.title = json.optString("Title", "");
            item.titleColor = json.optString("TitleColor", "");
            item.description = json.optString("Description", "");
            item.backgroundColor = json.optString("BackgroundColor", "");
            item.link = json.optString("Link", "");
            item.skippable = json.optBoolean("Skippable");
            item.skipSeconds = json.optInt("SkipSeconds");
            JSONArray gallery = json.optJSONArray("Gallery");
            for (int i = 0; gallery != null && i < gallery.length(); i++) {
                item.gallery.add(gallery.optString(i));
            }
            return item;
        } catch (Throwable e) {
            Logger.error("AdItem", "fromJson", e);
        }
        return null;
    }
}
