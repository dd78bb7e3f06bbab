package ro.bravatra.radio.shared.model.radio.lite;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One catch-up episode of a podcast or show. The details screens set ownerId, title and link
 * from the item that holds it; isSelected marks the one playing.
 */
public class CatchupEpisode {

    /** The episode's own id: its catch-up id in the player. */
    public long id;
    public long podcastId;
    public long ownerId;
    public String title = "";
    public String link = "";
    /** The episode's own audio, which plays (link is the item's web page). */
    public String audioUrl = "";
    public String date = "";
    public boolean isSelected;

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static CatchupEpisode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            CatchupEpisode item = new CatchupEpisode();
            item.id = json.optLong("ID");
            item.podcastId = json.optLong("PodcastID");
            item.ownerId = json.optLong("OwnerID");
            item.title = json.optString("Title", "");
            item.link = json.optString("Link", "");
            item.audioUrl = json.optString("AudioUrl", "");
            item.date = json.optString("Date", "");
            return item;
        } catch (Throwable e) {
            Logger.error("CatchupEpisode", "fromJson", e);
        }
        return null;
    }
}
