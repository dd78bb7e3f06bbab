package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One DJ in a list.
 */
public class LiteDjItem {

    public long id;
    public String name = "";
    public String show = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LiteDjItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiteDjItem item = new LiteDjItem();
            item.id = json.optLong("ID");
            item.name = json.optString("Name", "");
            item.show = json.optString("Show", "");
            return item;
        } catch (Throwable e) {
            Logger.error("LiteDjItem", "fromJson", e);
        }
        return null;
    }
}
