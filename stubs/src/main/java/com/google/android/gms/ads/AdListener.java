package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ads SDK is not served): the member the
 * phone app overrides. No ad ever shows here, so the app's NavigationHost calls onAdClosed at once
 * and the code after the ad runs.
 */
public abstract class AdListener {

    /** The ad was closed (or there was none to show). */
    public void onAdClosed() {
    }
}
