/*
 * Stands in for the device's media session service through Robolectric shadows. Session records
 * what the app's MediaSession publishes in static fields, and Controller returns those values to
 * every MediaController while tracking which ones listen. Controller and Transport turn commands
 * into MediaSession's own dispatch methods through a reflector on the last session that set a
 * callback. Speaker paces AudioTrack playback by the test clock, and addDecoder and boundService
 * set up a slow PCM decoder and a bindable music service. reset() must run between tests, since
 * all this state is static.
 */
package ro.bravatra.radio.unique.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;

/**
 * The device's media session service, which Robolectric leaves out: what the app's session
 * publishes reaches the controllers, and the controllers' commands reach the session
 * (one session at a time).
 */
public final class DeviceSession {

    /**
     * These fields are shared by every session and controller in the process. reset() clears only
     * the metadata, the listener list and the speaker volume.
     */
    static MediaMetadata metadata;
    static Bundle extras;
    static PendingIntent sessionActivity;
    /**
     * The MediaSession whose setCallback ran last. send() targets it, so a later session takes
     * over commands from an earlier one.
     */
    static MediaSession session;
    // The media button receiver of the last session, which the system hands a button once no session plays.
    static PendingIntent mediaButtonReceiver;
    // The controllers that listen, told of each new item on the main thread.
    static final java.util.List<Controller> listening = new java.util.ArrayList<>();

    private DeviceSession() {
    }

    /** A new device: no item published, no controller listening. */
    public static void reset() {
        metadata = null;
        listening.clear();
        Speaker.volume = 1f;
    }

    /** The device's PCM decoder; each buffer takes paceMs of real time, so a short tone stays on for a while. */
    public static void addDecoder(long paceMs) {
        // The decoder is registered for "audio/raw" both in the codec list and in
        // ShadowMediaCodec, with 64 KiB input and output buffers.
        android.media.MediaFormat raw = new android.media.MediaFormat();
        raw.setString(android.media.MediaFormat.KEY_MIME, "audio/raw");
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("device.raw.decoder").setIsEncoder(false).setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder
                        .CodecCapabilitiesBuilder.newBuilder().setMediaFormat(raw).build()).build());
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("device.raw.decoder",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
                    try {
                        // Each buffer sleeps paceMs before its input is copied unchanged to the
                        // output. If the sleep is interrupted, the interrupt flag is set again.
                        Thread.sleep(paceMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.put(in);
                }));
    }

    /** A created music service, which the screens get when they bind it. */
    public static org.robolectric.android.controller.ServiceController<MusicService> boundService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The service is created and its binder registered for bindService on the MusicService
        // component. Screens that bind then get this instance, and the returned controller lets
        // the test drive its lifecycle.
        org.robolectric.android.controller.ServiceController<MusicService> service = org.robolectric.Robolectric.buildService(MusicService.class).create();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        return service;
    }

    // What the system's session binder does for a controller's command.
    static void send(Consumer<SessionReflector> command) {
        // The reflector calls MediaSession's own dispatch methods on the real object, so the app's
        // callback gets commands the way the system binder delivers them.
        command.accept(reflector(SessionReflector.class, session));
    }

    /**
     * The caller identity passed with each dispatched command: package "android", pid 0, uid 1000.
     */
    private static final MediaSessionManager.RemoteUserInfo FROM = new MediaSessionManager.RemoteUserInfo("android", 0, 1000);

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback value, Handler handler);

        void dispatchPlay(MediaSessionManager.RemoteUserInfo from);

        void dispatchPause(MediaSessionManager.RemoteUserInfo from);

        void dispatchStop(MediaSessionManager.RemoteUserInfo from);

        void dispatchNext(MediaSessionManager.RemoteUserInfo from);

        void dispatchPrevious(MediaSessionManager.RemoteUserInfo from);

        void dispatchPlayFromMediaId(MediaSessionManager.RemoteUserInfo from, String mediaId, Bundle extras);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo from, Intent button);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession real;

        @Implementation
        protected void setCallback(MediaSession.Callback value, Handler handler) {
            // The session is recorded before the real callback is installed. From this point,
            // send() and every controller command reach this session.
            session = real;
            reflector(SessionReflector.class, real).setCallback(value, handler);
        }

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            metadata = value;
            // The list is copied so callbacks that register or unregister during delivery do not
            // disturb the loop. Each change is posted to the main looper, so controllers see it
            // only once that looper runs.
            for (Controller controller : new java.util.ArrayList<>(listening)) {
                for (MediaController.Callback callback : controller.getCallbacks()) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onMetadataChanged(value));
                }
            }
        }

        @Implementation
        protected void setExtras(Bundle value) {
            extras = value;
        }

        @Implementation
        protected void setSessionActivity(PendingIntent value) {
            sessionActivity = value;
        }

        @Implementation
        protected void setMediaButtonReceiver(PendingIntent value) {
            mediaButtonReceiver = value;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            // A controller is added once per registration and removed once per unregistration.
            // Only controllers in this list hear of new metadata.
            listening.add(this);
        }

        @Implementation
        @Override
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            listening.remove(this);
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Every controller returns the last published values, whichever session published
            // them.
            return metadata;
        }

        @Implementation
        @Override
        protected Bundle getExtras() {
            return extras;
        }

        @Implementation
        @Override
        protected PendingIntent getSessionActivity() {
            return sessionActivity;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, the form the session's
            // media button dispatch takes. The method reports true whatever the session does.
            send(c -> c.dispatchMediaButton(FROM, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
            return true;
        }
    }

    /**
     * The device's speaker: what the player writes plays in the device's time, so an item lasts its
     * length on the clock that the test moves (Robolectric's track plays each write at once).
     */
    @Implements(android.media.AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        @RealObject
        private android.media.AudioTrack real;
        /**
         * Milliseconds counted as played, gathered only between head-position checks while the
         * track is playing. flush() resets it.
         */
        private long playedMs;
        /**
         * -1 until the first check, which only records the time, so the first call adds no played
         * time.
         */
        private long lastCheck = -1;
        /** The volume the player set last. */
        public static volatile float volume = 1f;

        @Implementation
        protected int setVolume(float gain) {
            // Records the last gain in the static volume that reset() sets back to 1. It reports
            // success without calling the real track.
            volume = gain;
            return android.media.AudioTrack.SUCCESS;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = android.os.SystemClock.uptimeMillis();
            // Time is added only if the track is playing at this check, so time spent paused since
            // the last check is not counted.
            if (lastCheck >= 0 && real.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
                playedMs += now - lastCheck;
            }
            lastCheck = now;
            // The head is the smaller of the frames written and the frames the played time allows.
            // For example, 500 ms at 44100 Hz allows 500 * 44100 / 1000 = 22050 frames, unless
            // fewer were written.
            return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * real.getSampleRate() / 1000);
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            playedMs = 0;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport extends ShadowTransportControls {
        @Implementation
        @Override
        protected void play() {
            send(c -> c.dispatchPlay(FROM));
        }

        @Implementation
        @Override
        protected void pause() {
            send(c -> c.dispatchPause(FROM));
        }

        @Implementation
        @Override
        protected void stop() {
            send(c -> c.dispatchStop(FROM));
        }

        @Implementation
        @Override
        protected void skipToNext() {
            send(c -> c.dispatchNext(FROM));
        }

        @Implementation
        @Override
        protected void skipToPrevious() {
            send(c -> c.dispatchPrevious(FROM));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle args) {
            send(c -> c.dispatchPlayFromMediaId(FROM, mediaId, args));
        }
    }
}
