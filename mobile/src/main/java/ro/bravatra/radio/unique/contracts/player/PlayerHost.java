package ro.bravatra.radio.unique.contracts.player;

import lib.radio.common.base.media.MediaListener;

/**
 * An activity that connects to the playback service and hands its media events to the fragments
 * registered here (BaseMediaBrowserFragment registers itself).
 */
public interface PlayerHost {

    void registerFragment(MediaListener fragment);

    void unregisterFragment(MediaListener fragment);
}
