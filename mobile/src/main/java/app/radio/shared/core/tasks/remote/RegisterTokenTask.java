package app.radio.shared.core.tasks.remote;

import android.content.Context;

import org.json.JSONObject;

import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;

/**
 * Sends this device's push token to the content server (its "tokens" list: {DeviceID, Token,
 * Platform}); an empty token tells the server that the device takes no pushes.
 */
public class RegisterTokenTask extends LoadTask<Boolean> {

    private final String token;

    public RegisterTokenTask(Context context, String token) {
        super(context);
        this.token = token != null ? token : "";
    }

    @Override
    protected Boolean load() throws Exception {
        JSONObject body = new JSONObject();
        body.put("DeviceID", new DeviceInfo().getDeviceId(context));
        body.put("Token", token);
        body.put("Platform", "android");
        return ContentApi.post(context, "post/tokens", body).optBoolean("Result");
    }

    @Override
    protected void onResult(Boolean result) {
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("RegisterTokenTask", offline ? "send offline" : "send", error);
    }
}
