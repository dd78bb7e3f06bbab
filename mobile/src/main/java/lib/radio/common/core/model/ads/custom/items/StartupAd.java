package lib.radio.common.core.model.ads.custom.items;

/**
 * A general ad shown at the app's start; type 1 is the general kind.
 */
public class StartupAd extends GeneralAd {

    public int type = 1;
}
