package common.radio.library.core.model.entities.lists;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * How many streams the selected station has and the label that the menu shows for them.
 */
public class StreamsInfo {

    public int count;
    public String label = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static StreamsInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            StreamsInfo item = new StreamsInfo();
            item.count = json.optInt("Count");
            item.label = json.optString("Label", "");
            return item;
        } catch (Throwable e) {
            Logger.error("StreamsInfo", "fromJson", e);
        }
        return null;
    }
}
