package lib.radio.core.common.ui;

/**
 * Plays a home list through the music service, starting at the given item.
 */
public interface MusicProviderListener {
    void onMusicProviderUpdate(int trackId);
}
