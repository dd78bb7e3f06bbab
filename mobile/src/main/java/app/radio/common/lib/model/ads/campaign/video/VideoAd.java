package app.radio.common.lib.model.ads.campaign.video;

import core.app.lib.base.network.responses.content.ads.AdItem;

/**
 * A YouTube video ad: YoutubeAdActivity plays videoId.
 */
public class VideoAd extends AdItem {

    public String videoId = "";
}
