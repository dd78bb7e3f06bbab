package lib.radio.app.core.tasks.load;

import android.content.Context;

import lib.radio.app.core.data.source.DataSource;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ListLoadTask;
import ro.bravatra.radio.shared.listeners.DataListener;
import ro.bravatra.radio.shared.model.radio.lite.LiteMessage;

/**
 * Loads the listeners' messages from the content server, newest first.
 */
public class LoadMessagesTask extends ListLoadTask<LiteMessage> {

    /**
     * A page (from 0) of the messages.
     */
    public LoadMessagesTask(Context context, DataSource<LiteMessage> source, DataListener<LiteMessage> listener, int page) {
        super(context, source, listener, false, page, "list/messages", LiteMessage::fromJson);
    }

    /**
     * The first page; without force a cached one is kept.
     */
    public LoadMessagesTask(Context context, DataSource<LiteMessage> source, DataListener<LiteMessage> listener, boolean force) {
        super(context, source, listener, force, 0, "list/messages", LiteMessage::fromJson);
    }

    /**
     * A push update: reloads the first page, then tells the messages screen.
     */
    public LoadMessagesTask(Context context, boolean force) {
        super(context, CacheManager.getMessagesSource(), null, force, 0, "list/messages", LiteMessage::fromJson);
        updateAction = "ro.bravatra.radio.impuls.fragment.update.messages.list";
    }
}
