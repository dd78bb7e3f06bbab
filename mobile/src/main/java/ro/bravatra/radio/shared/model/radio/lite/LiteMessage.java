package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One listener message in a list.
 */
public class LiteMessage {

    public long id;
    public String name;
    public String message;

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LiteMessage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiteMessage item = new LiteMessage();
            item.id = json.optLong("ID");
            item.name = json.optString("Name");
            item.message = json.optString("Message");
            return item;
        } catch (Throwable e) {
            Logger.error("LiteMessage", "fromJson", e);
        }
        return null;
    }
}
