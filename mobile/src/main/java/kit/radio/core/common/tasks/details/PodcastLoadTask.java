/*
 * Fetches "item/podcasts/<id>" and parses it with PodcastItem.fromJson. The base class caches it
 * under kind "podcast", so a fromCache load can skip the network call.
 */
package kit.radio.core.common.tasks.details;

import android.content.Context;

import org.json.JSONObject;

import kit.radio.core.common.model.details.items.PodcastItem;

/**
 * Loads a podcast with its catch-up episodes (item/podcasts/&lt;id&gt;) for the open details screen.
 */
public class PodcastLoadTask extends DetailsLoadTask<PodcastItem> {

    private final long id;

    public PodcastLoadTask(Context context, int sectionType, long id, boolean fromCache) {
        // With no listener, results and errors go to the open details screen.
        super(context, null, "podcast", id, fromCache);
        this.id = id;
    }

    @Override
    protected String getPath() {
        return "item/podcasts/" + id;
    }

    @Override
    protected PodcastItem parse(JSONObject json) {
        return PodcastItem.fromJson(json);
    }
}
