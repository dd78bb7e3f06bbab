/*
 * Parses a played track's details and its nested artist from JSON; the string fields default to
 * empty so readers need not check them for null. Each fromJson logs and returns null when parsing
 * throws, and returns null for null input. A missing or non-object "Artist" leaves artist null.
 */
package common.radio.app.core.model.items.details;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;

/**
 * A played track's details, with its artist.
 */
public class TrackDetails {

    public long playlistId;
    public long mediaId;
    public String title = "";
    public String album = "";
    public String date = "";
    public String lyrics = "";
    public String description = "";
    /**
     * Null when the JSON has no "Artist" object, so readers must check it.
     */
    public Artist artist;

    public String getTitle() {
        // Covers a title set to null after parsing; fromJson itself supplies an empty default.
        return title != null ? title : "";
    }

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static TrackDetails fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            TrackDetails item = new TrackDetails();
            // optLong gives 0 for a missing or non-numeric id, for both ids.
            item.playlistId = json.optLong("PlaylistID");
            item.mediaId = json.optLong("MediaID");
            item.title = json.optString("Title", "");
            item.album = json.optString("Album", "");
            item.date = json.optString("Date", "");
            item.lyrics = json.optString("Lyrics", "");
            item.description = json.optString("Description", "");
            // Artist.fromJson returns null here when the key is absent, and the track is still
            // returned.
            item.artist = Artist.fromJson(json.optJSONObject("Artist"));
            return item;
        } catch (Throwable e) {
            Logger.error("TrackDetails", "fromJson", e);
        }
        return null;
    }

    /**
     * The artist of a track: a short about text, the biography, and tags.
     */
    public static class Artist {

        public String about = "";
        public String biography = "";
        public ArrayList<String> tags = new ArrayList<>();

        /**
         * Returns null for null input; missing keys keep their defaults.
         */
        public static Artist fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                Artist artist = new Artist();
                artist.about = json.optString("About", "");
                artist.biography = json.optString("Biography", "");
                JSONArray arrayTags = json.optJSONArray("Tags");
                // A missing or non-array "Tags" leaves the list empty, because the null check sits
                // in the loop condition.
                for (int i = 0; arrayTags != null && i < arrayTags.length(); i++) {
                    // An entry that is not a string is stored as its text form, and an absent one
                    // as an empty string, so the list keeps one entry per array slot.
                    artist.tags.add(arrayTags.optString(i, ""));
                }
                return artist;
            } catch (Throwable e) {
                Logger.error("TrackDetails", "Artist.fromJson", e);
            }
            return null;
        }
    }
}
