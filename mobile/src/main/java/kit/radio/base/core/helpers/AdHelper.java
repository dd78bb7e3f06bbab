package kit.radio.base.core.helpers;

import android.content.Context;

import kit.radio.core.common.helpers.PlaybackState;

/**
 * Whether audio ads may play now: ads on for this app and a connection to load them.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static boolean canShowAds(Context context) {
        return PlaybackState.adsEnabled && PlaybackState.isOnline;
    }
}
