/*
 * Builds each request URL from the server address plus a relative path and runs it synchronously
 * with OkHttp. The answer body is parsed as a JSON object or array. A reply without a success code
 * becomes a ServerException, which isOffline tells apart from a failure to reach the server at
 * all. Because execute() blocks, these calls belong on a background thread, as LoadTask.load()
 * runs them.
 */
package lib.radio.core.common.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.radio.common.lib.app.AppSettings;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.PlaybackState;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ro.bravatra.radio.impuls.R;

/**
 * The app's calls to its content server. The server's address is the setting `content_server_url`
 * (a preference; the string resource of that name is its default). Requests time out after the
 * user's connection timeout (`connectionTimeout`, seconds).
 */
public final class ContentApi {

    public static final String PREF_SERVER_URL = "content_server_url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ContentApi() {
    }

    public static String getBaseUrl(Context context) {
        // An empty saved value counts as unset and falls back to the resource, the same as null.
        String url = PreferenceUtils.getString(context, PREF_SERVER_URL, null);
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.content_server_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static JSONObject getObject(Context context, String path) throws IOException, org.json.JSONException {
        // The body must be a JSON object. A body that is an array throws JSONException here, and
        // that is not reported as offline.
        return new JSONObject(call(context, new Request.Builder().url(getBaseUrl(context) + path).build()));
    }

    public static JSONArray getArray(Context context, String path) throws IOException, org.json.JSONException {
        return new JSONArray(call(context, new Request.Builder().url(getBaseUrl(context) + path).build()));
    }

    public static JSONObject post(Context context, String path, JSONObject body) throws IOException, org.json.JSONException {
        Request request = new Request.Builder().url(getBaseUrl(context) + path)
                .post(RequestBody.create(JSON, body.toString())).build();
        return new JSONObject(call(context, request));
    }

    /** True for the failures that mean the server could not be reached (offline), not a bad answer. */
    public static boolean isOffline(Throwable e) {
        // ServerException is itself an IOException, so it has to be excluded explicitly. A
        // JSONException is not an IOException, so a malformed answer is never counted as offline
        // either.
        return e instanceof IOException && !(e instanceof ServerException);
    }

    private static String call(Context context, Request request) throws IOException {
        int timeout = AppSettings.getConnectionTimeout(context);
        // newBuilder() keeps the shared client's connection pool and settings and only overrides
        // the two timeouts. The connect timeout and the read timeout each get the full number of
        // seconds.
        OkHttpClient client = PlaybackState.getHttpClient(context).newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so the server's error text ends up in the
            // exception message. A missing body reads as "".
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                // encodedPath leaves out the query, so the message names the list but not its page
                // or filter, for example "404 /api/list/podcasts: …".
                throw new ServerException(response.code() + " " + request.url().encodedPath() + ": " + body);
            }
            return body;
        }
    }

    /** The server answered, with an error. */
    public static class ServerException extends IOException {
        public ServerException(String message) {
            super(message);
        }
    }
}
