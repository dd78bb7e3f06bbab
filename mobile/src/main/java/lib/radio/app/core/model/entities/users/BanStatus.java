package lib.radio.app.core.model.entities.users;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * Whether this device may post messages, and the reason when it may not.
 */
public class BanStatus {

    public boolean banned;
    public String reason = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static BanStatus fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            BanStatus item = new BanStatus();
            item.banned = json.optBoolean("Banned");
            item.reason = json.optString("Reason", "");
            return item;
        } catch (Throwable e) {
            Logger.error("BanStatus", "fromJson", e);
        }
        return null;
    }
}
