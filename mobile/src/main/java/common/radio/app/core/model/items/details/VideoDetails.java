/*
 * Holds one video's details and builds them from a server JSON object. fromJson copies each key
 * into its field and the Tags array into tags, keeping their order. Any failure while reading is
 * logged and gives null instead of a half-filled object.
 */
package common.radio.app.core.model.items.details;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

/**
 * A video's details; videoUrl is the link to its page, videoId its YouTube id (the player's key).
 */
public class VideoDetails {

    public long id;
    public String title = "";
    public String videoUrl = "";
    public String videoId = "";
    public Date date;
    public String source = "";
    public String summary = "";
    public String content = "";
    public String image = "";
    public ArrayList<String> tags = new ArrayList<>();

    /**
     * Gives an empty string when image was set to null, so callers need no null check.
     */
    public String getImageUrl() {
        return image != null ? image : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static VideoDetails fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            VideoDetails item = new VideoDetails();
            // optLong gives 0 when ID is absent or not a number.
            item.id = json.optLong("ID");
            item.title = json.optString("Title", "");
            item.videoUrl = json.optString("VideoUrl", "");
            item.videoId = json.optString("VideoID", "");
            // A missing Date passes an empty string to AppUtils.parseDate, and whatever that
            // returns becomes date.
            item.date = AppUtils.parseDate(json.optString("Date", ""));
            item.source = json.optString("Source", "");
            item.summary = json.optString("Summary", "");
            item.content = json.optString("Content", "");
            item.image = json.optString("ImageUrl", "");
            JSONArray arrayTags = json.optJSONArray("Tags");
            // The null check sits in the loop condition, so a missing or non-array Tags leaves
            // tags empty.
            for (int i = 0; arrayTags != null && i < arrayTags.length(); i++) {
                item.tags.add(arrayTags.optString(i, ""));
            }
            return item;
        } catch (Throwable e) {
            Logger.error("VideoDetails", "fromJson", e);
        }
        return null;
    }
}
