package lib.radio.app.core.model.entities.items;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One filter (category) of a list.
 */
public class FilterItem {

    public int id;
    public String name = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static FilterItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            FilterItem item = new FilterItem();
            item.id = json.optInt("ID");
            item.name = json.optString("Name", "");
            return item;
        } catch (Throwable e) {
            Logger.error("FilterItem", "fromJson", e);
        }
        return null;
    }
}
