package common.radio.app.base.listeners;

/**
 * The play bar as its host sees it: reset to the player, or open on the equalizer.
 */
public interface PlaybarListener {

    void onPlaybarRefresh();

    void onEqualizerRequested();
}
