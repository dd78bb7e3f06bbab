package shared.radio.core.common.player;

import shared.radio.app.core.model.alarm.Alarm;

/**
 * Plays an alarm's sound and reports how it goes.
 */
public abstract class AudioPlayer {

    public interface PlayerCallback {
        void onPlaybackError(String stationId, boolean isAlarm);

        void onException(Throwable ex);

        /** The sound ended by itself (the stream ended or the alarm's duration is over). */
        void onCompleted();

        void onBufferingUpdate(int buffering);
    }

    /**
     * Plays the alarm's station stream, or with backup the device's alarm sound.
     */
    public abstract void play(Alarm alarm, PlayerCallback callback, boolean backup);

    /**
     * Stops the sound; release also frees the player.
     */
    public abstract void stop(boolean release);
}
