/*
 * Fetches one image over the shared HTTP client and hands the listener a bitmap. load decodes the
 * response body, onResult forwards the value, and onFailure forwards the placeholder resource
 * instead, so the listener receives exactly one image from either path.
 */
package ro.bravatra.radio.unique.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.network.LoadTask;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image (a station logo, an item's picture) off the main thread; without an address, or
 * when the load fails, the placeholder drawable is handed on instead.
 */
public class DownloadImageTask extends LoadTask<Bitmap> {

    public interface Listener {
        void onImage(Bitmap bitmap);
    }

    private final Listener listener;
    private final String url;
    private final int placeholder;

    /**
     * placeholder is a drawable resource id; it is decoded whenever no usable image comes back.
     */
    public DownloadImageTask(Context context, Listener listener, String url, int placeholder) {
        super(context);
        this.listener = listener;
        this.url = url;
        this.placeholder = placeholder;
    }

    @Override
    protected Bitmap load() throws Exception {
        // An absent address skips the network entirely and returns the placeholder.
        if (url == null || url.isEmpty()) {
            return BitmapFactory.decodeResource(context.getResources(), placeholder);
        }
        // try-with-resources closes the response, so the body must be fully decoded inside this
        // block.
        try (Response response = PlaybackState.getHttpClient(context).newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status, a missing body, or bytes that do not decode all give null, which
            // falls through to the placeholder.
            Bitmap bitmap = response.isSuccessful() && response.body() != null ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), placeholder);
        }
    }

    @Override
    protected void onResult(Bitmap bitmap) {
        listener.onImage(bitmap);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        try {
            // decodeResource can itself return null for a resource that is not a bitmap, so the
            // listener may receive null here.
            listener.onImage(BitmapFactory.decodeResource(context.getResources(), placeholder));
        } catch (Throwable e) {
            Logger.error("DownloadImageTask", "onFailure", e);
        }
    }
}
