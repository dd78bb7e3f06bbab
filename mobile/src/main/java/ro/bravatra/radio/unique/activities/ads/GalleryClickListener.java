/*
 * Opens the image gallery when the media ad's image is tapped. It passes the ad's main image URL,
 * its gallery list and the adImage view id to AppUtils.openImageGallery. A failure there is logged
 * instead of ending the ad screen.
 */
package ro.bravatra.radio.unique.activities.ads;

import android.view.View;

import core.app.lib.base.network.responses.content.ads.AdItem;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.impuls.R;

/**
 * The media ad's image: opens the gallery of the ad's image and its gallery images.
 */
class GalleryClickListener implements View.OnClickListener {

    private final MediaAdActivity activity;
    private final AdItem ad;

    GalleryClickListener(MediaAdActivity activity, AdItem ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        try {
            AppUtils.openImageGallery(ad.imageUrl, ad.gallery, activity, R.id.adImage);
        } catch (Throwable e) {
            Logger.error("GalleryClickListener", "onClick", e);
        }
    }
}
