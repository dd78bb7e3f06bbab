/*
 * Builds a podcast's details from one content-server JSON object, together with its catch-up
 * episodes. Each entry of "CatchupEpisodes" goes through CatchupEpisode.fromJson, and entries that
 * come back null are skipped. A throwable anywhere is logged and makes the whole result null.
 */
package kit.radio.core.common.model.details.items;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;

/**
 * A podcast's details with its catch-up episodes; ownerId is the program it belongs to.
 */
public class PodcastItem {

    public long id;
    /**
     * Read from "OwnerID"; optLong leaves it at 0 when the key is missing.
     */
    public long ownerId;
    public String title = "";
    public String presenter = "";
    /**
     * Null when "Date" is absent or matches none of AppUtils.parseDate's three patterns.
     */
    public Date date;
    public String imageUrl = "";
    public String description = "";
    public String audioUrl = "";
    public String mediaUrl = "";
    public String link = "";
    /**
     * Never null after construction; stays empty when the JSON has no episode array.
     */
    public ArrayList<CatchupEpisode> catchupEpisodes = new ArrayList<>();

    /**
     * The link to share; "" when there is none.
     */
    public String getLink() {
        // The public field may be nulled later, so the getter falls back to "".
        return link != null ? link : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static PodcastItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PodcastItem item = new PodcastItem();
            item.id = json.optLong("ID");
            item.ownerId = json.optLong("OwnerID");
            item.title = json.optString("Title", "");
            item.presenter = json.optString("Presenter", "");
            item.date = AppUtils.parseDate(json.optString("Date", ""));
            item.imageUrl = json.optString("ImageUrl", "");
            item.description = json.optString("Description", "");
            item.audioUrl = json.optString("AudioUrl", "");
            item.mediaUrl = json.optString("AudioUrl", "");
            item.link = json.optString("Link", "");
            JSONArray arrayCatchupEpisodes = json.optJSONArray("CatchupEpisodes");
            // The null check sits in the loop condition, so a missing array skips the loop without
            // an exception.
            for (int i = 0; arrayCatchupEpisodes != null && i < arrayCatchupEpisodes.length(); i++) {
                CatchupEpisode element = CatchupEpisode.fromJson(arrayCatchupEpisodes.optJSONObject(i));
                // Unparsable episodes are dropped, which keeps the list free of nulls for the
                // screens.
                if (element != null) {
                    item.catchupEpisodes.add(element);
                }
            }
            return item;
        } catch (Throwable e) {
            Logger.error("PodcastItem", "fromJson", e);
        }
        return null;
    }
}
