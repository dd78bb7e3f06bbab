package base.radio.app.core.model.config.details;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * The video the user opened; videoId is its YouTube id.
 */
public class VideoInfo {

    public String videoId = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static VideoInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            VideoInfo item = new VideoInfo();
            item.videoId = json.optString("VideoID", "");
            return item;
        } catch (Throwable e) {
            Logger.error("VideoInfo", "fromJson", e);
        }
        return null;
    }
}
