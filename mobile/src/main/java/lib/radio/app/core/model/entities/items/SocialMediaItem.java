package lib.radio.app.core.model.entities.items;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One of the network's other apps, by its package name.
 */
public class SocialMediaItem {

    public long id;
    public String packageName = "";
    public String name = "";
    public String description = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static SocialMediaItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            SocialMediaItem item = new SocialMediaItem();
            item.id = json.optLong("ID");
            item.packageName = json.optString("PackageName", "");
            item.name = json.optString("Name", "");
            item.description = json.optString("Description", "");
            return item;
        } catch (Throwable e) {
            Logger.error("SocialMediaItem", "fromJson", e);
        }
        return null;
    }
}
