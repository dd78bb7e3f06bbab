/*
 * Parses one station's contact record from a JSON object into public fields. It keeps each stream
 * that StationStream.fromJson returns, in the JSON's order.
 */
package lib.radio.common.base.model.entities.details;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * A station's contact details: address, map link, phones, e-mail, and its streams.
 */
public class StationDetails {

    /**
     * Stays 0 when the JSON has no ID, the default of optInt.
     */
    public int id;
    public String name = "";
    public String address = "";
    public String url = "";
    public String phone1 = "";
    public String phone2 = "";
    public String email = "";
    public ArrayList<StationStream> streams = new ArrayList<>();

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static StationDetails fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            StationDetails item = new StationDetails();
            item.id = json.optInt("ID");
            item.name = json.optString("Name", "");
            item.address = json.optString("Address", "");
            item.url = json.optString("Url", "");
            item.phone1 = json.optString("Phone1", "");
            item.phone2 = json.optString("Phone2", "");
            item.email = json.optString("Email", "");
            // A missing Streams key gives a null array; the null check in the loop condition then
            // leaves streams empty instead of throwing.
            JSONArray arrayStreams = json.optJSONArray("Streams");
            for (int i = 0; arrayStreams != null && i < arrayStreams.length(); i++) {
                StationStream element = StationStream.fromJson(arrayStreams.optJSONObject(i));
                // Entries for which StationStream.fromJson returns null are skipped, so streams
                // can be shorter than the JSON array but never holds null.
                if (element != null) {
                    item.streams.add(element);
                }
            }
            return item;
        } catch (Throwable e) {
            Logger.error("StationDetails", "fromJson", e);
        }
        // Reached only after an exception was logged; callers get null, as for null input, and
        // must check for it.
        return null;
    }
}
