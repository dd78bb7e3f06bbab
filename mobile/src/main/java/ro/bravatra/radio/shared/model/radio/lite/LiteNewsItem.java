package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One news item in a list.
 */
public class LiteNewsItem {

    public long id;
    public String title = "";
    public String summary = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LiteNewsItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiteNewsItem item = new LiteNewsItem();
            item.id = json.optLong("ID");
            item.title = json.optString("Title", "");
            item.summary = json.optString("Summary", "");
            return item;
        } catch (Throwable e) {
            Logger.error("LiteNewsItem", "fromJson", e);
        }
        return null;
    }
}
