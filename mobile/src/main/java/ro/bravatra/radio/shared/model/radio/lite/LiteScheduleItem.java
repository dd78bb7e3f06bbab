package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;

/**
 * One show in a list; selected marks the show on air now.
 */
public class LiteScheduleItem {

    public long id;
    public ArrayList<Long> djIds = new ArrayList<>();
    public boolean selected;
    // What the player shows and plays (the show's latest catch-up).
    public String title = "";
    public String dj = "";
    public String imageUrl = "";
    public String audioUrl = "";

    /**
     * Whether the DJ with this id hosts the show.
     */
    public boolean hasDj(long djId) {
        try {
            return djIds != null && djIds.contains(djId);
        } catch (Throwable e) {
            Logger.error("LiteScheduleItem", "hasDj", e);
        }
        return false;
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static LiteScheduleItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiteScheduleItem item = new LiteScheduleItem();
            item.id = json.optLong("ID");
            JSONArray arrayDjIds = json.optJSONArray("DjIDs");
            for (int i = 0; arrayDjIds != null && i < arrayDjIds.length(); i++) {
                item.djIds.add(arrayDjIds.optLong(i));
            }
            item.selected = json.optBoolean("Selected");
            item.title = json.optString("Title", "");
            item.dj = json.optString("DJ", "");
            item.imageUrl = json.optString("ImageUrl", "");
            item.audioUrl = json.optString("AudioUrl", "");
            return item;
        } catch (Throwable e) {
            Logger.error("LiteScheduleItem", "fromJson", e);
        }
        return null;
    }
}
