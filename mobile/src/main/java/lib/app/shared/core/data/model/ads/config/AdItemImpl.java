package lib.app.shared.core.data.model.ads.config;

import core.app.lib.base.network.responses.content.ads.AdItem;

/**
 * A video-file ad (the stream ad): VideoAdActivity plays url, with the player's controls when
 * showControls is set.
 */
public class AdItemImpl extends AdItem {

    public String url;
    public boolean showControls;
}
