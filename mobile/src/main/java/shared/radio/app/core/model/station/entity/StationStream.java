package shared.radio.app.core.model.station.entity;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One stream (quality) of a station.
 */
public class StationStream {

    public int id;
    public String name = "";
    public String url = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static StationStream fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            StationStream item = new StationStream();
            item.id = json.optInt("ID");
            item.name = json.optString("Name", "");
            item.url = json.optString("Url", "");
            return item;
        } catch (Throwable e) {
            Logger.error("StationStream", "fromJson", e);
        }
        return null;
    }
}
