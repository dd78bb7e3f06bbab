package app.radio.common.lib.model.ads.youtube;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The YouTube player's settings from the config: apiKey is the developer key the player starts
 * with.
 */
public class YoutubeAdConfig implements Serializable {

    public String apiKey = "";

    /** Returns null for null input. */
    public static YoutubeAdConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        YoutubeAdConfig config = new YoutubeAdConfig();
        config.apiKey = json.optString("ApiKey", "");
        return config;
    }
}
