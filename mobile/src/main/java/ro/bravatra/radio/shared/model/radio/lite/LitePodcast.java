package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One podcast in a list; providerId and providerItems name the podcast list that plays from it.
 */
public class LitePodcast {

    public long id;
    public long providerId;
    public String providerItems = "";
    // What the player shows and plays.
    public String title = "";
    public String category = "";
    public String imageUrl = "";
    public String audioUrl = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LitePodcast fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LitePodcast item = new LitePodcast();
            item.id = json.optLong("ID");
            item.providerId = json.optLong("ProviderID");
            item.providerItems = json.optString("ProviderItems", "");
            item.title = json.optString("Title", "");
            item.category = json.optString("Category", "");
            item.imageUrl = json.optString("ImageUrl", "");
            item.audioUrl = json.optString("AudioUrl", "");
            return item;
        } catch (Throwable e) {
            Logger.error("LitePodcast", "fromJson", e);
        }
        return null;
    }
}
