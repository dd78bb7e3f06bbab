/*
 * Builds a DJ's details from one content-server JSON object. Scalar keys go into fields that
 * default to "", and each entry of "RelatedItems" becomes a LiteScheduleItem. Any throwable while
 * parsing is logged and yields null, never a partly filled item.
 */
package kit.radio.core.common.model.details.items;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;

/**
 * A DJ's details; relatedItems are the DJ's shows.
 */
public class DjItem {

    public long id;
    public String title = "";
    public String imageUrl = "";
    public String description = "";
    public String audioUrl = "";
    public String link = "";
    /**
     * Starts empty, so it is never null after construction, even when the JSON has no
     * "RelatedItems".
     */
    public ArrayList<LiteScheduleItem> relatedItems = new ArrayList<>();

    /**
     * The link to share; "" when there is none.
     */
    public String getLink() {
        // The field is public and may be set to null, so the getter still returns "".
        return link != null ? link : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static DjItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            DjItem item = new DjItem();
            item.id = json.optLong("ID");
            // The DJ's name comes from the "Name" key.
            item.title = json.optString("Name", "");
            item.imageUrl = json.optString("ImageUrl", "");
            item.description = json.optString("Description", "");
            item.audioUrl = json.optString("AudioUrl", "");
            item.link = json.optString("Link", "");
            JSONArray arrayRelatedItems = json.optJSONArray("RelatedItems");
            // A missing or non-array "RelatedItems" leaves the loop at once, which keeps the list
            // empty.
            for (int i = 0; arrayRelatedItems != null && i < arrayRelatedItems.length(); i++) {
                LiteScheduleItem element = LiteScheduleItem.fromJson(arrayRelatedItems.optJSONObject(i));
                // Entries for which LiteScheduleItem.fromJson returns null are dropped, so the
                // list can be shorter than the array.
                if (element != null) {
                    item.relatedItems.add(element);
                }
            }
            return item;
        } catch (Throwable e) {
            Logger.error("DjItem", "fromJson", e);
        }
        return null;
    }
}
