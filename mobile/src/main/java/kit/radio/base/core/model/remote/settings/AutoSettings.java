package kit.radio.base.core.model.remote.settings;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * Android Auto settings from the content server: autoDeprecated hides the app's content in the
 * car.
 */
public class AutoSettings {

    public boolean autoDeprecated;

    /**
     * Returns null for null input; a missing key keeps false.
     */
    public static AutoSettings fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AutoSettings settings = new AutoSettings();
            settings.autoDeprecated = json.optBoolean("AutoDeprecated");
            return settings;
        } catch (Throwable e) {
            Logger.error("AutoSettings", "fromJson", e);
        }
        return null;
    }
}
