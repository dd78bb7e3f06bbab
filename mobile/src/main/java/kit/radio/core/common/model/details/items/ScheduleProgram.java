package kit.radio.core.common.model.details.items;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;

/**
 * The program a show belongs to, read from the show's own keys (its title is the show's "Title",
 * as the schedule list gives it); days holds the names in DayLabels.days of the days it airs.
 */
public class ScheduleProgram {

    public long id;
    public String title = "";
    public String host = "";
    public ArrayList<String> days = new ArrayList<>();

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static ScheduleProgram fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ScheduleProgram item = new ScheduleProgram();
            item.id = json.optLong("ProgramID");
            item.title = json.optString("Title", "");
            item.host = json.optString("Host", "");
            JSONArray arrayDays = json.optJSONArray("Days");
            for (int i = 0; arrayDays != null && i < arrayDays.length(); i++) {
                item.days.add(arrayDays.optString(i, ""));
            }
            return item;
        } catch (Throwable e) {
            Logger.error("ScheduleProgram", "fromJson", e);
        }
        return null;
    }
}
