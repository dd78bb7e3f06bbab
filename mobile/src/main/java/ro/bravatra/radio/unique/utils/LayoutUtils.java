/*
 * Measures the display into static fields that other code reads; until init runs every field keeps
 * its zero or false default, and the fields change only when init runs again.
 */
package ro.bravatra.radio.unique.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import kit.radio.core.common.helpers.Logger;

/**
 * Screen metrics, measured once at start-up (AppInitializer) and read by the layouts' code.
 */
public final class LayoutUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static int heightOffset;
    public static int imageSize;
    public static int imageWidth;
    public static int imageHeight;
    public static int radioImageHeight;
    public static int equalizerBandHeight;
    public static boolean isTablet;
    public static boolean isLargeScreen;
    public static boolean largeLayout;

    private LayoutUtils() {
    }

    public static void init(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            // Comparing screenLayout's size bits against LARGE marks both large and xlarge
            // screens.
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            isLargeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            largeLayout = isTablet || isLargeScreen;
            // 56 dp converted to pixels: at density 2.0 this is 112 px.
            heightOffset = (int) (56 * metrics.density);
            imageWidth = screenWidth;
            // A 16:9 image at full width: a 1080 px wide screen gives 607 px, because integer
            // division drops the fraction.
            imageHeight = screenWidth * 9 / 16;
            // The shorter side is split into quarters on large layouts and into thirds otherwise,
            // so 1080 px on a phone gives 360.
            imageSize = Math.min(screenWidth, screenHeight) / (largeLayout ? 4 : 3);
            radioImageHeight = Math.min(screenWidth, screenHeight) / 2;
            equalizerBandHeight = screenHeight / 3;
        } catch (Throwable e) {
            Logger.error("LayoutUtils", "init", e);
        }
    }
}
