package base.radio.app.core.navigation;

import android.app.Activity;
import android.content.Context;

import kit.radio.core.common.utils.AppUtils;

/**
 * The app's mode (10 = minimal) and the way to the station and stream selectors.
 */
public final class Navigation {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_MINIMAL = 10;

    private Navigation() {
    }

    public static int getMode(Context context) {
        return AppUtils.isMinimalMode(context) ? MODE_MINIMAL : MODE_NORMAL;
    }

    /** The selector screen: 100 stations, 110 streams (WelcomeActivity reads a long "ID"). */
    public static void openSelector(Activity activity, int id, boolean autoPlay) {
        AppUtils.startSetup(activity, id, autoPlay);
    }

    public static Class<?> getMainActivityClass(Context context) {
        return AppUtils.getMainActivityClass(context);
    }

    public static void closeActivity(Activity activity) {
        AppUtils.closeActivity(activity);
    }
}
