/*
 * Reads the notification preferences. Category switches default to on through getBooleanOrTrue.
 * isInInterval turns the stored start and end times into minutes of the day and tests a time
 * against them. Several methods are aliases that read another method's key, so two names share one
 * switch.
 */
package lib.radio.common.core.utils;

import android.content.Context;

import java.util.Calendar;

import app.radio.common.lib.app.AppSettings;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;

/**
 * The user's notification choices, under the keys that the setup screen (WelcomeActivity) writes:
 * one switch per category (on until turned off) and the daily interval in which notifications are
 * shown (00:00 to 23:59 until set).
 */
public final class NotificationSettings {

    private NotificationSettings() {
    }

    /**
     * Every category switch goes through here. A failing preference read is logged and counts as
     * enabled, so an error does not silence a category.
     */
    private static boolean enabled(Context context, String key) {
        try {
            return PreferenceUtils.getBooleanOrTrue(context, key);
        } catch (Throwable e) {
            Logger.error("NotificationSettings", "enabled", e);
        }
        return true;
    }

    public static boolean generalEnabled(Context context) {
        return enabled(context, "general_notifications");
    }

    public static boolean favoriteTracksEnabled(Context context) {
        return enabled(context, "favorites_tracks_notifications");
    }

    /**
     * Same key as favoriteTracksEnabled, so turning one off turns off the other.
     */
    public static boolean songsEnabled(Context context) {
        return favoriteTracksEnabled(context);
    }

    public static boolean favoriteShowsEnabled(Context context) {
        return enabled(context, "favorites_shows_notifications");
    }

    /**
     * Same key as favoriteShowsEnabled; the two always agree.
     */
    public static boolean showsEnabled(Context context) {
        return favoriteShowsEnabled(context);
    }

    public static boolean liveNewsEnabled(Context context) {
        return enabled(context, "liveNews_notifications");
    }

    public static boolean contestsEnabled(Context context) {
        return enabled(context, "contests_notifications");
    }

    public static boolean messagesEnabled(Context context) {
        return enabled(context, "messages_notifications");
    }

    public static boolean podcastsEnabled(Context context) {
        return enabled(context, "podcasts_notifications");
    }

    public static boolean newsEnabled(Context context) {
        return enabled(context, "news_notifications");
    }

    // Type 20 pushes announce podcasts, type 30 pushes news.
    public static boolean type20Enabled(Context context) {
        return podcastsEnabled(context);
    }

    public static boolean type30Enabled(Context context) {
        return newsEnabled(context);
    }

    /**
     * Stored values are used as given, without range checks. The defaults 0:00 and 23:59 make the
     * whole day the interval.
     */
    public static int startHour(Context context) {
        return PreferenceUtils.getInt(context, "interval_start_notifications_hour", 0);
    }

    public static int startMinute(Context context) {
        return PreferenceUtils.getInt(context, "interval_start_notifications_minute", 0);
    }

    public static int endHour(Context context) {
        return PreferenceUtils.getInt(context, "interval_end_notifications_hour", 23);
    }

    public static int endMinute(Context context) {
        return PreferenceUtils.getInt(context, "interval_end_notifications_minute", 59);
    }

    public static String getLanguage(Context context) {
        return AppSettings.getLanguage(context);
    }

    /**
     * True when the time of day lies within the interval (both ends included); an interval that
     * ends before it starts runs over midnight.
     */
    public static boolean isInInterval(Context context, Calendar time) {
        try {
            // Minutes since midnight, e.g. 14:30 gives 14 * 60 + 30 = 870.
            int now = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
            int start = startHour(context) * 60 + startMinute(context);
            int end = endHour(context) * 60 + endMinute(context);
            // When start <= end the time must lie between them: 08:00 to 22:00 (480 to 1320)
            // accepts 870. Otherwise the interval wraps midnight: 22:00 to 06:00 (1320 to 360)
            // accepts 1380 or 300 but rejects 870. Equal ends match only that minute.
            return start <= end ? now >= start && now <= end : now >= start || now <= end;
        } catch (Throwable e) {
            Logger.error("NotificationSettings", "isInInterval", e);
        }
        // Reached only after a logged exception; it counts as inside the interval, so
        // notifications still show.
        return true;
    }
}
