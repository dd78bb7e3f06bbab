/*
 * Fetches "item/djs/<id>" and parses it with DjItem.fromJson. The base class caches the result
 * under kind "dj" and delivers it to the open details screen.
 */
package kit.radio.core.common.tasks.details;

import android.content.Context;

import org.json.JSONObject;

import kit.radio.core.common.model.details.items.DjItem;

/**
 * Loads a DJ's details (item/djs/&lt;id&gt;) for the open details screen.
 */
public class DjLoadTask extends DetailsLoadTask<DjItem> {

    private final long id;

    public DjLoadTask(Context context, int sectionType, long id, boolean fromCache) {
        // A null listener sends the result through BaseDetailsActivity.deliver instead of a
        // callback.
        super(context, null, "dj", id, fromCache);
        this.id = id;
    }

    @Override
    protected String getPath() {
        return "item/djs/" + id;
    }

    @Override
    protected DjItem parse(JSONObject json) {
        return DjItem.fromJson(json);
    }
}
