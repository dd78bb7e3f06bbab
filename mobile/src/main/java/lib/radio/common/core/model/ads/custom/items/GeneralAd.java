package lib.radio.common.core.model.ads.custom.items;

/**
 * The ad the playback service shows on its own screen (GeneralAdActivity).
 */
public class GeneralAd extends CustomAd {
}
