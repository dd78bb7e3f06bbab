package lib.radio.common.core.models.config.info;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * The notice shown when the app is not the station's official one: whether it shows, its title
 * and its text (HTML).
 */
public class UnofficialConfig {

    public boolean enabled;
    public String title = "";
    public String description = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static UnofficialConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            UnofficialConfig item = new UnofficialConfig();
            item.enabled = json.optBoolean("Enabled");
            item.title = json.optString("Title", "");
            item.description = json.optString("Description", "");
            return item;
        } catch (Throwable e) {
            Logger.error("UnofficialConfig", "fromJson", e);
        }
        return null;
    }
}
