/*
 * Plays an alarm through one MediaPlayer at a time: the alarm's station stream, or the default
 * alarm ringtone on a loop when backup is requested. play first releases any earlier player. It
 * then starts at once, or, with no cached stream, loads the stations on a worker thread and goes
 * on through the main-thread handler. start prepares asynchronously; once prepared it sets the
 * volume and starts, then schedules a one-second volume ramp and a duration timeout on the same
 * handler. stop sets the stopped flag and clears every handler task.
 */
package ro.bravatra.radio.unique.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.radio.shared.core.tasks.config.StreamsLoadTask;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.network.ContentApi;
import ro.bravatra.radio.unique.utils.ServiceHost;
import shared.radio.app.core.model.alarm.Alarm;
import shared.radio.app.core.model.station.entity.StationStream;
import shared.radio.core.common.player.AudioPlayer;

/**
 * Plays an alarm: its station's stream (the stations are loaded from the server first when none
 * are cached), or the device's alarm sound as the backup, at the alarm's volume, rising over its
 * increase-volume minutes and stopping after its duration.
 */
public class AlarmPlayer extends AudioPlayer {

    private final Context context;
    /**
     * Volume ramps, duration timeouts and post-load starts all run on this main-looper handler, so
     * removeCallbacksAndMessages(null) in stop cancels them together.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scheduled tasks compare against this field to tell whether they still belong to the current
     * player.
     */
    private MediaPlayer player;
    /**
     * Current ramp volume, from 0 up to the target; the ramp runnable reads and writes it.
     */
    private float level;
    /** Set by stop, so a play that is still loading the stations does not start. */
    private boolean stopped;

    public AlarmPlayer(Context service, ServiceHost host) {
        this.context = host.getContext();
    }

    @Override
    public void play(final Alarm alarm, final PlayerCallback callback, final boolean backup) {
        try {
            // Releasing the earlier player and its pending tasks first keeps two alarms from
            // sounding at once; stop also sets stopped, hence the reset right after.
            stop(true);
            stopped = false;
            if (backup) {
                // The ringtone loops, so it does not end on its own.
                start(alarm, callback, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), true);
                return;
            }
            StationStream stream = alarm.getStream();
            if (stream != null) {
                start(alarm, callback, Uri.parse(stream.url), false);
                return;
            }
            // Nothing cached (the app was not running): load the stations, then play.
            new Thread(() -> {
                try {
                    // A failed load is only logged, so the post below still runs and decides by
                    // whether a stream exists now.
                    StreamsLoadTask.saveStations(ContentApi.getArray(context, "stations"));
                } catch (Throwable e) {
                    Logger.error("AlarmPlayer", "loadStations", e);
                }
                // Back on the main thread, because start and the handler tasks run there.
                handler.post(() -> {
                    // stop was called while the stations loaded, so the alarm is dropped.
                    if (stopped) {
                        return;
                    }
                    StationStream loaded = alarm.getStream();
                    if (loaded != null) {
                        start(alarm, callback, Uri.parse(loaded.url), false);
                    } else {
                        callback.onPlaybackError(String.valueOf(alarm.stationId), true);
                    }
                });
            }).start();
        } catch (Throwable e) {
            Logger.error("AlarmPlayer", "play", e);
            callback.onException(e);
        }
    }

    private void start(final Alarm alarm, final PlayerCallback callback, Uri uri, boolean loop) {
        try {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            // Stored before preparing so that stop can release it mid-preparation and scheduled
            // tasks can check identity.
            player = mediaPlayer;
            // The preference picks the alarm stream (USAGE_ALARM) or the media stream.
            boolean speaker = PreferenceUtils.getBoolean(context, "alarms_phone_speaker");
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(speaker ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            // A partial wake lock keeps the CPU running while the alarm plays with the screen off.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setLooping(loop);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stop(true);
                callback.onPlaybackError(String.valueOf(alarm.stationId), true);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.setOnCompletionListener(mp -> callback.onCompleted());
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> callback.onBufferingUpdate(percent));
            mediaPlayer.setOnPreparedListener(mp -> {
                // Percent to the 0–1 player range: volume 80 gives 0.8.
                final float target = alarm.volume / 100f;
                level = alarm.increaseVolume > 0 ? 0f : target;
                mp.setVolume(level, level);
                mp.start();
                if (alarm.increaseVolume > 0) {
                    // Target spread over increaseVolume minutes in one-second steps: 0.8 over 2
                    // minutes gives 0.8/120 ≈ 0.0067 per tick, about 120 ticks.
                    final float step = target / (alarm.increaseVolume * 60f);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != mp) {
                                return;
                            }
                            // Clamped so that float rounding on the last step cannot overshoot the
                            // target.
                            level = Math.min(target, level + step);
                            mp.setVolume(level, level);
                            if (level < target) {
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }, 1000);
                }
                // Duration is in minutes (5 gives 300000 ms); it only signals completion, and only
                // if this player is still current.
                if (alarm.duration > 0) {
                    handler.postDelayed(() -> {
                        if (player == mp) {
                            callback.onCompleted();
                        }
                    }, alarm.duration * 60000L);
                }
            });
            mediaPlayer.setDataSource(context, uri);
            // The listeners above are set before preparing, so the prepared callback always finds
            // them in place.
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            Logger.error("AlarmPlayer", "start", e);
            // Releases the half-built player before reporting.
            stop(true);
            callback.onException(e);
        }
    }

    @Override
    public void stop(boolean release) {
        try {
            // Set first, so a post-load start still queued is ignored.
            stopped = true;
            handler.removeCallbacksAndMessages(null);
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                // Without release the player is only stopped and kept.
                if (release) {
                    player.release();
                    player = null;
                }
            }
        } catch (Throwable e) {
            Logger.error("AlarmPlayer", "stop", e);
        }
    }
}
