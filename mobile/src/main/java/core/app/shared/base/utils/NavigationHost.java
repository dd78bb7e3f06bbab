package core.app.shared.base.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import kit.radio.core.common.helpers.Logger;

/**
 * The interstitial gate that the base activities hold: a screen asks whether an ad is ready and
 * shows it before moving on. There is no ads SDK, so no ad is ever ready and showAd closes at once.
 */
public class NavigationHost {

    public boolean isAdReady(Context context) {
        return false;
    }

    public boolean isLoaded(Context context) {
        return isAdReady(context);
    }

    public boolean isAvailable(Context context) {
        return isAdReady(context);
    }

    public boolean isAdAvailable(Context context) {
        return isAdReady(context);
    }

    public boolean canNavigate(Context context) {
        return isAdReady(context);
    }

    public boolean isReady(Context context) {
        return isAdReady(context);
    }

    public boolean canShowAd(Context context) {
        return isAdReady(context);
    }

    public boolean canShow(Context context) {
        return isAdReady(context);
    }

    public boolean isAdLoaded(Context context) {
        return isAdReady(context);
    }

    /** Shows the ad, then tells the listener it closed; with no ad it closes at once. */
    public void showAd(Context context, AdListener listener) {
        try {
            if (listener != null) {
                listener.onAdClosed();
            }
        } catch (Throwable e) {
            Logger.error("NavigationHost", "showAd", e);
        }
    }

    public void show(Context context, AdListener listener) {
        showAd(context, listener);
    }

    public void navigate(Context context, AdListener listener) {
        showAd(context, listener);
    }
}
