package lib.radio.common.core.models.config.station;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One module (section) that the config enables, by its screen id.
 */
public class ItemConfig {

    public int id;
    public String title = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static ItemConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ItemConfig item = new ItemConfig();
            item.id = json.optInt("ID");
            item.title = json.optString("Title", "");
            return item;
        } catch (Throwable e) {
            Logger.error("ItemConfig", "fromJson", e);
        }
        return null;
    }
}
