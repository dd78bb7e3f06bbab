package common.radio.app.core.tasks.messages;

import android.content.Context;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.shared.listeners.ResultCallback;

/**
 * Posts one of the app's operations ({DeviceID, Operation, Message, Name[, Location]}: a message
 * to the studio, feedback, a rating, a problem report) to the content server, which keeps it in
 * the list named after the operation ("message" → messages). The callback gets the server's
 * Boolean answer, or the error (ContentApi.isOffline tells when the server was out of reach).
 */
public class SendMessageTask extends LoadTask<Boolean> {

    private final ResultCallback callback;
    private final JSONObject values;

    public SendMessageTask(Context context, ResultCallback callback, JSONObject values) {
        super(context);
        this.callback = callback;
        this.values = values;
    }

    @Override
    protected Boolean load() throws Exception {
        return ContentApi.post(context, "post/" + values.optString("Operation", "message") + "s", values).optBoolean("Result");
    }

    @Override
    protected void onResult(Boolean result) {
        try {
            if (callback != null) {
                callback.onResult(result, false);
            }
        } catch (Throwable e) {
            Logger.error("SendMessageTask", "onResult", e);
        }
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        try {
            Logger.error("SendMessageTask", offline ? "send offline" : "send", error);
            if (callback != null) {
                callback.onError(error, false);
            }
        } catch (Throwable e) {
            Logger.error("SendMessageTask", "onFailure", e);
        }
    }
}
