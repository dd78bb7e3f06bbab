/*
 * Builds one airing of a program from a single content-server JSON object. The program part is
 * read by ScheduleProgram.fromJson from that same object, so the show and its program share one
 * set of keys. Related DJs and catch-up episodes are each parsed and collected, with null results
 * dropped. A throwable is logged and yields null.
 */
package kit.radio.core.common.model.details.items;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;

/**
 * A show's details (one airing of a program); relatedItems are its DJs.
 */
public class ScheduleItem {

    public long id;
    /**
     * Parsed from the show's own object (keys ProgramID, Title, Host, Days), not from a nested
     * one.
     */
    public ScheduleProgram program;
    public String hostName = "";
    public String dateLabel = "";
    /**
     * Holds the "ImageUrl" value; getImageUrl is its null-safe reader.
     */
    public String image = "";
    public String audioUrl = "";
    public String link = "";
    public ArrayList<LiteDjItem> relatedItems = new ArrayList<>();
    public ArrayList<CatchupEpisode> catchupEpisodes = new ArrayList<>();

    /**
     * The public fields can be reassigned to null, so these getters return "" in that case.
     */
    public String getDateLabel() {
        return dateLabel != null ? dateLabel : "";
    }

    public String getImageUrl() {
        return image != null ? image : "";
    }

    /**
     * The link to share; "" when there is none.
     */
    public String getLink() {
        return link != null ? link : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static ScheduleItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ScheduleItem item = new ScheduleItem();
            item.id = json.optLong("ID");
            // Passes the whole show JSON, never null here, so program is null only if
            // ScheduleProgram's own parse throws.
            item.program = ScheduleProgram.fromJson(json);
            item.hostName = json.optString("HostName", "");
            item.dateLabel = json.optString("DateLabel", "");
            item.image = json.optString("ImageUrl", "");
            item.audioUrl = json.optString("AudioUrl", "");
            item.link = json.optString("Link", "");
            JSONArray arrayRelatedItems = json.optJSONArray("RelatedItems");
            // Entries that LiteDjItem.fromJson returns as null are skipped; a missing array leaves
            // the list empty.
            for (int i = 0; arrayRelatedItems != null && i < arrayRelatedItems.length(); i++) {
                LiteDjItem element = LiteDjItem.fromJson(arrayRelatedItems.optJSONObject(i));
                if (element != null) {
                    item.relatedItems.add(element);
                }
            }
            JSONArray arrayCatchupEpisodes = json.optJSONArray("CatchupEpisodes");
            // The same pattern as for the DJs: a missing array gives an empty list and null
            // episodes are left out.
            for (int i = 0; arrayCatchupEpisodes != null && i < arrayCatchupEpisodes.length(); i++) {
                CatchupEpisode element = CatchupEpisode.fromJson(arrayCatchupEpisodes.optJSONObject(i));
                if (element != null) {
                    item.catchupEpisodes.add(element);
                }
            }
            return item;
        } catch (Throwable e) {
            // Any failure, including one inside the nested parsers, discards the item and returns
            // null.
            Logger.error("ScheduleItem", "fromJson", e);
        }
        return null;
    }
}
