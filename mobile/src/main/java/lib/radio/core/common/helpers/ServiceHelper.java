package lib.radio.core.common.helpers;

import android.content.Context;

import org.json.JSONObject;

import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.unique.App;

/**
 * Commands to the playback service from receivers and notifications.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void sendAction(Context context, String command, String param) {
        BroadcastUtils.sendServiceCommand(context, command, param);
    }

    /**
     * Tells the content server whether this device takes the pushes of a topic ("news", "contests",
     * "podcasts", "favorites", "shows"): a post to its "subscriptions" list, {DeviceID, Topic,
     * Subscribed}.
     */
    public static void setSubscribed(final String topic, final boolean subscribed) {
        try {
            new LoadTask<Boolean>(App.getAppContext()) {
                @Override
                protected Boolean load() throws Exception {
                    JSONObject body = new JSONObject();
                    body.put("DeviceID", new DeviceInfo().getDeviceId(context));
                    body.put("Topic", topic);
                    body.put("Subscribed", subscribed);
                    return ContentApi.post(context, "post/subscriptions", body).optBoolean("Result");
                }

                @Override
                protected void onResult(Boolean result) {
                }

                @Override
                protected void onFailure(Throwable error, boolean offline) {
                    Logger.error("ServiceHelper", "setSubscribed " + topic, error);
                }
            }.execute();
        } catch (Throwable e) {
            Logger.error("ServiceHelper", "setSubscribed", e);
        }
    }
}
