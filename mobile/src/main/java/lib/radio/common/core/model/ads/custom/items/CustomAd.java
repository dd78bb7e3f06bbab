package lib.radio.common.core.model.ads.custom.items;

import android.content.Context;

import app.radio.common.lib.app.AppSettings;
import core.app.lib.base.network.responses.content.ads.AdItem;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.utils.BroadcastUtils;

/**
 * An ad of the app's own design (title, text, colours, image): the general and startup ads.
 */
public class CustomAd extends AdItem {

    /** Active and with something to show. */
    public boolean isValid() {
        return active && (notEmpty(title) || notEmpty(description) || notEmpty(imageUrl));
    }

    /** A startup ad shows when it is valid and ads are on, for the app and for this session. */
    public boolean canShowAtStartup(Context context) {
        return isValid() && PlaybackState.adsEnabled && PlaybackState.sessionAds;
    }

    /** The general ad has ended: the player's ad break goes on (SERVICE_UPDATE_ADS). */
    public void finishGeneral(Context context) {
        try {
            complete(context);
            BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_UPDATE_ADS");
        } catch (Throwable e) {
            Logger.error("CustomAd", "finishGeneral", e);
        }
    }

    public void finishStartup(Context context) {
        try {
            complete(context);
            startPlayback(context);
        } catch (Throwable e) {
            Logger.error("CustomAd", "finishStartup", e);
        }
    }

    /**
     * The end of a start's ads, also reached by a start without a startup ad once the main screen
     * is up: a start with autoplay on plays the station (SERVICE_UPDATE_STARTUP_ADS).
     */
    public static void startPlayback(Context context) {
        try {
            if (AppSettings.isAutoPlay(context)) {
                BroadcastUtils.sendServiceCommand(context, "ro.bravatra.radio.impuls.SERVICE_UPDATE_STARTUP_ADS");
            }
        } catch (Throwable e) {
            Logger.error("CustomAd", "startPlayback", e);
        }
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
