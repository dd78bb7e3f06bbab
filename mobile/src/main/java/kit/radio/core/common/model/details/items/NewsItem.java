/*
 * Builds a news article's details from one content-server JSON object. Each string defaults to ""
 * and the publish date goes through AppUtils.parseDate. Any throwable is logged and the result is
 * null.
 */
package kit.radio.core.common.model.details.items;

import org.json.JSONObject;

import java.util.Date;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;

/**
 * A news article's details.
 */
public class NewsItem {

    public long id;
    public String title = "";
    public String author = "";
    /**
     * Null when "PublishDate" is absent or empty.
     */
    public Date publishDate;
    public String subtitle = "";
    public String imageUrl = "";
    public String description = "";
    public String audioUrl = "";
    public String tag = "";
    public String link = "";

    /**
     * The link to share; "" when there is none.
     */
    public String getLink() {
        // Guards against the public field being set to null after parsing.
        return link != null ? link : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static NewsItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            NewsItem item = new NewsItem();
            // optLong gives 0 when "ID" is missing.
            item.id = json.optLong("ID");
            item.title = json.optString("Title", "");
            item.author = json.optString("Author", "");
            // parseDate tries "yyyy-MM-dd'T'HH:mm:ss", then "yyyy-MM-dd HH:mm:ss", then
            // "yyyy-MM-dd", and returns null if none of them match.
            item.publishDate = AppUtils.parseDate(json.optString("PublishDate", ""));
            item.subtitle = json.optString("Subtitle", "");
            item.imageUrl = json.optString("ImageUrl", "");
            item.description = json.optString("Description", "");
            item.audioUrl = json.optString("AudioUrl", "");
            item.tag = json.optString("Tag", "");
            item.link = json.optString("Link", "");
            return item;
        } catch (Throwable e) {
            Logger.error("NewsItem", "fromJson", e);
        }
        return null;
    }
}
