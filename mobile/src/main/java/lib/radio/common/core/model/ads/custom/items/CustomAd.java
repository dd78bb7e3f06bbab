package lib.radio.common.core.model.ads.custom.items;

import android.content.Context;

import core.app.lib.base.network.responses.content.ads.AdItem;
import kit.radio.core.common.helpers.PlaybackState;

/**
 * An ad of the app's own design (title, text, colours, image): the general and startup ads.
 */
public class CustomAd extends AdItem {

    /** Active and with something to show. */
    public boolean isValid() {
        return active && (notEmpty(title) || notEmpty(description) || notEmpty(imageUrl));
    }

    /** A startup ad shows when it is valid and ads are on. */
    public boolean canShowAtStartup(Context context) {
        return isValid() && PlaybackState.adsEnabled;
    }

    public void finishGeneral(Context context) {
        complete(context);
    }

    public void finishStartup(Context context) {
        complete(context);
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
