package lib.radio.app.core.tasks.load;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import common.radio.app.core.helpers.DeviceInfo;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.users.BanStatus;
import lib.radio.core.common.data.cache.CacheClearer;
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
        super(context, source, listener, false, page, messages(context), LiteMessage::fromJson);
    }

    /**
     * The first page; without force a cached one is kept.
     */
    public LoadMessagesTask(Context context, DataSource<LiteMessage> source, DataListener<LiteMessage> listener, boolean force) {
        super(context, source, listener, force, 0, messages(context), LiteMessage::fromJson);
    }

    /**
     * A push update: reloads the first page, then tells the messages screen.
     */
    public LoadMessagesTask(Context context, boolean force) {
        super(context, CacheManager.getMessagesSource(), null, force, 0, messages(context), LiteMessage::fromJson);
        updateAction = "ro.bravatra.radio.impuls.fragment.update.messages.list";
    }

    /**
     * The messages, asked for by this device: the answer also tells whether it may post.
     */
    private static String messages(Context context) {
        return "list/messages?DeviceID=" + Uri.encode(new DeviceInfo().getDeviceId(context));
    }

    /**
     * The device's ban status, which the send button reads.
     */
    @Override
    protected void readAnswer(JSONObject answer) {
        CacheClearer.getBanStatus().set(BanStatus.fromJson(answer.optJSONObject("BanStatus")));
    }
}
