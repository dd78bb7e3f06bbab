/*
 * An ad listener that, once the ad shown before a track's details is closed, clears the stored
 * flag for ad audio and opens the details screen. It opens the screen with the playlist id and
 * track id read from the on-air metadata given at construction. Errors are logged rather than
 * thrown.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.support.v4.media.MediaMetadataCompat;

import com.google.android.gms.ads.AdListener;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.unique.activities.details.TrackDetailsActivity;

/**
 * After the ad that precedes the on-air card's details: opens the track's details, unless the item
 * is an ad or a pause.
 */
class OnAirCallback extends AdListener {

    private final OnAirFragment fragment;
    private final MediaMetadataCompat metadata;

    OnAirCallback(OnAirFragment fragment, MediaMetadataCompat metadata) {
        this.fragment = fragment;
        this.metadata = metadata;
    }

    @Override
    public void onAdClosed() {
        try {
            // The flag is reset before any check, so it is cleared even when no details screen
            // follows.
            PreferenceUtils.putBoolean(fragment.getContext(), "isGoogleAdAudioRunning", false);
            // A null metadata, or any non-zero value under the ad/pause key, means nothing opens.
            if (metadata == null || metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE") != 0) {
                return;
            }
            AppUtils.startDetailsActivity(fragment.getContext(), TrackDetailsActivity.class, metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PLAYLIST_ID"), metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_ID"));
        } catch (Throwable e) {
            Logger.error("OnAirCallback", "onAdClosed", e);
        }
    }
}
