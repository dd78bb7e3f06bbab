package lib.radio.common.base.utils;

import lib.radio.common.core.helpers.Analytics;

/**
 * Media ids for the playback service and the analytics shortcut of the contact screens.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    // "category/text|id": the category path first, the item's id after the separator.
    public static String buildId(String id, String category, String text) {
        return category + "/" + text + "|" + id;
    }

    public static void trackEvent(String category, String action, String label) {
        Analytics.logEvent(category, action, label);
    }
}
