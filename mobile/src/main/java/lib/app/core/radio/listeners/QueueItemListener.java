package lib.app.core.radio.listeners;

/**
 * Told which entry of the player's queue the user picked.
 */
public interface QueueItemListener {

    /** The picked entry's media id, to be played. */
    void onQueueItemSelected(String selectedQueueItemCode);
}
