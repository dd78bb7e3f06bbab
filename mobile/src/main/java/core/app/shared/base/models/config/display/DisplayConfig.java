package core.app.shared.base.models.config.display;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * How one section (screen id) shows: its title, whether it uses the primary layout, and the
 * image shown when its list is empty (a drawable resource the app picks).
 */
public class DisplayConfig {

    public int id;
    public String title = "";
    public boolean isPrimary;
    public int emptyImageRes;

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static DisplayConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            DisplayConfig config = new DisplayConfig();
            config.id = json.optInt("ID");
            config.title = json.optString("Title", "");
            config.isPrimary = json.optBoolean("IsPrimary");
            return config;
        } catch (Throwable e) {
            Logger.error("DisplayConfig", "fromJson", e);
        }
        return null;
    }
}
