package common.radio.library.core.model.entities.lists;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * One entry of the drawer menu: the screen id, its title, and the title shown (the app adds to it).
 */
public class MenuItem {

    public int id;
    public String title = "";
    public String displayTitle = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static MenuItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            MenuItem item = new MenuItem();
            item.id = json.optInt("ID");
            item.title = json.optString("Title", "");
            item.displayTitle = item.title;
            return item;
        } catch (Throwable e) {
            Logger.error("MenuItem", "fromJson", e);
        }
        return null;
    }
}
