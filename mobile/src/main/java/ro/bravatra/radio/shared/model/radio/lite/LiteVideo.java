package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One video in a list; videoId is its YouTube id.
 */
public class LiteVideo {

    public long id;
    public String videoId = "";
    public String title = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LiteVideo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiteVideo item = new LiteVideo();
            item.id = json.optLong("ID");
            item.videoId = json.optString("VideoID", "");
            item.title = json.optString("Title", "");
            return item;
        } catch (Throwable e) {
            Logger.error("LiteVideo", "fromJson", e);
        }
        return null;
    }
}
