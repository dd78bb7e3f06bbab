package kit.radio.core.common.helpers;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Process-wide flags and the HTTP client that the app's image and stream loads share. The online
 * flag is kept by the connectivity callback that App registers.
 */
public final class PlaybackState {

    public static volatile boolean isOnline = true;
    public static boolean castEnabled = true;
    public static boolean adsEnabled = true;
    public static boolean adsEnforced = false;
    /** False for a session started without ads (the watch's start): the main screen sets it from its intent. */
    public static boolean sessionAds = true;
    public static boolean forceWaitAd = false;
    public static boolean pushEnabled = true;
    public static boolean mobileDataCheckEnabled = true;
    public static boolean playServicesAvailable = false;

    private static OkHttpClient httpClient;

    private PlaybackState() {
    }

    public static synchronized OkHttpClient getHttpClient(Context context) {
        try {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
            }
        } catch (Throwable e) {
            Logger.error("PlaybackState", "getHttpClient", e);
        }
        return httpClient;
    }
}
