package app.radio.common.lib.app;

import android.content.Context;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The user's settings, typed, on top of the app's preferences (the keys the settings screens
 * write).
 */
public final class AppSettings {

    private static boolean autoPlay;

    private AppSettings() {
    }

    public static String getLanguage(Context context) {
        return PreferenceUtils.getString(context, "language_code", "ro");
    }

    public static int getSnoozeMinutes(Context context) {
        return PreferenceUtils.getInt(context, "alarm_snooze_minutes", 10);
    }

    public static int getNormalLevel(Context context) {
        return PreferenceUtils.getInt(context, "audio_normal_level", 100);
    }

    public static int getAudioLevel(Context context) {
        return PreferenceUtils.getInt(context, "audio_focus_level", 30);
    }

    public static boolean isAudioFocusIgnored(Context context) {
        return PreferenceUtils.getBoolean(context, "audio_focus_ignore");
    }

    /** Whether this start plays the station (its own value; app_autoplay is the user's default). */
    public static boolean isAutoPlay(Context context) {
        return autoPlay;
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        AppSettings.autoPlay = autoPlay;
    }

    public static void setAdManual(Context context, boolean manual) {
        PreferenceUtils.putBoolean(context, "adManual", manual);
    }

    // Seconds; the splash screen doubles it after each failed load, up to 240.
    public static int getConnectionTimeout(Context context) {
        return PreferenceUtils.getInt(context, "connectionTimeout", 60);
    }

    // -1 when there is no position to resume from.
    public static long getPodcastPosition(Context context, long podcastId) {
        return PreferenceUtils.getLong(context, "podcastPosition_" + podcastId, -1L);
    }

    // A podcast heard to its end starts again from the beginning next time.
    public static void savePodcastPosition(Context context, long podcastId, long position, long length) {
        try {
            boolean finished = length > 0 && position >= length - 1000;
            PreferenceUtils.putLong(context, "podcastPosition_" + podcastId, finished ? -1L : position);
        } catch (Throwable e) {
            Logger.error("AppSettings", "savePodcastPosition", e);
        }
    }
}
