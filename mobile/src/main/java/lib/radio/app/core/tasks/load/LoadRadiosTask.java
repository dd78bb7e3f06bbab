package lib.radio.app.core.tasks.load;

import android.content.Context;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.SocialMediaItem;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * Loads the network's other radio apps from the content server.
 */
public class LoadRadiosTask extends ListLoadTask<SocialMediaItem> {

    /**
     * The whole list (its screen doesn't page); without force a cached one is kept.
     */
    public LoadRadiosTask(Context context, DataSource<SocialMediaItem> source, DataListener<SocialMediaItem> listener, boolean force) {
        super(context, source, listener, force, 0, "list/radios", SocialMediaItem::fromJson);
        allPages = true;
    }

    /**
     * A push update: reloads the list, then tells the radios screen.
     */
    public LoadRadiosTask(Context context) {
        super(context, CacheManager.getRadiosSource(), null, true, 0, "list/radios", SocialMediaItem::fromJson);
        allPages = true;
        updateAction = "ro.bravatra.radio.impuls.fragment.update.radios.list";
    }
}
