/*
 * Parses one station from a JSON object: its ID, name, description and image URL, plus its streams
 * in JSON order.
 */
package lib.radio.common.base.model.entities.stations;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * One station of the network, with its streams.
 */
public class Station {

    /**
     * Stays 0 when ID is absent.
     */
    public int id;
    public String name = "";
    public String description = "";
    public String imageUrl = "";
    public ArrayList<StationStream> streams = new ArrayList<>();

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static Station fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            Station item = new Station();
            item.id = json.optInt("ID");
            item.name = json.optString("Name", "");
            item.description = json.optString("Description", "");
            item.imageUrl = json.optString("ImageUrl", "");
            JSONArray arrayStreams = json.optJSONArray("Streams");
            // Without a Streams array the loop never runs and streams stays empty.
            for (int i = 0; arrayStreams != null && i < arrayStreams.length(); i++) {
                StationStream element = StationStream.fromJson(arrayStreams.optJSONObject(i));
                // Streams whose parse returns null are dropped rather than stored as null.
                if (element != null) {
                    item.streams.add(element);
                }
            }
            return item;
        } catch (Throwable e) {
            Logger.error("Station", "fromJson", e);
        }
        // Reached only after a logged exception; the caller gets null, as for null input.
        return null;
    }
}
