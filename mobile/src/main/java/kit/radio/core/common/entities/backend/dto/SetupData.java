package kit.radio.core.common.entities.backend.dto;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * What the server says about this app's setup: whether this version must be updated first.
 */
public class SetupData {

    public boolean updateRequired;

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static SetupData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            SetupData item = new SetupData();
            item.updateRequired = json.optBoolean("UpdateRequired");
            return item;
        } catch (Throwable e) {
            Logger.error("SetupData", "fromJson", e);
        }
        return null;
    }
}
