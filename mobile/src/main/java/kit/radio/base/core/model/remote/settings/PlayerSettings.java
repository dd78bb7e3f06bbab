package kit.radio.base.core.model.remote.settings;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * Player settings from the content server. usageInterval is how often, in seconds, the listening
 * time is reported.
 */
public class PlayerSettings {

    public int usageInterval = 60;

    /**
     * Returns null for null input; a missing or non-positive interval keeps 60 seconds.
     */
    public static PlayerSettings fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PlayerSettings settings = new PlayerSettings();
            int interval = json.optInt("UsageInterval", 60);
            settings.usageInterval = interval > 0 ? interval : 60;
            return settings;
        } catch (Throwable e) {
            Logger.error("PlayerSettings", "fromJson", e);
        }
        return null;
    }
}
