/*
 * Runs the app's media playback as a MediaBrowserServiceCompat: it owns one MediaSessionCompat, a
 * MusicProvider that supplies browse items, a QueueManager and a PlaybackManager whose current
 * Playback is either a LocalPlayback or a CastPlayback. Media clients come in through onGetRoot,
 * onLoadChildren and onSearch, while in-app screens send string commands as intents that
 * onStartCommand dispatches. Playback state comes back through onPlaybackStateChanged, which
 * publishes it on the session and starts or stops a one-second Timer that counts listening time;
 * stopping that timer reports radio or podcast durations through SendStatsTask. onCreate must
 * build the queue manager before the playback manager, and the session after both, because the
 * playback manager takes the queue manager and the session takes the playback manager's callback.
 */
package ro.bravatra.radio.unique.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.base.core.helpers.AdHelper;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.PlaybackState;
import common.radio.app.core.helpers.DeviceInfo;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;
import lib.radio.common.base.model.entities.stations.Station;
import core.app.lib.base.network.responses.content.ads.AdItem;
import kit.radio.base.core.model.remote.settings.AutoSettings;
import kit.radio.base.core.model.remote.settings.PlayerSettings;
import kit.radio.base.core.playback.Playback;
import kit.radio.base.core.playback.QueueListener;
import kit.radio.core.common.utils.SetupChecker;
import kit.radio.base.core.setup.StationSettings;
import lib.radio.core.common.network.loaders.PodcastsLoader;
import lib.radio.core.common.network.loaders.ScheduleLoader;
import kit.radio.base.core.tasks.stats.SendStatsTask;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ListCallback;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ApplicationData;
import ro.bravatra.radio.unique.activities.ads.GeneralAdActivity;
import ro.bravatra.radio.unique.images.DownloadImageTask;
import ro.bravatra.radio.unique.notifications.NotificationHelper;
import ro.bravatra.radio.unique.notifications.PlayerNotification;
import ro.bravatra.radio.unique.playback.CastPlayback;
import ro.bravatra.radio.unique.playback.LocalPlayback;
import ro.bravatra.radio.unique.utils.AppInitializer;
import kit.radio.core.common.utils.AppUtils;
import ro.bravatra.radio.unique.utils.QueueManager;
import app.radio.common.lib.app.AppSettings;

public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackServiceCallback {
    final MusicService.ServiceHandler serviceHandler = new MusicService.ServiceHandler(this);
    /**
     * Application context captured first in onCreate; loaders, broadcasts and onGetRoot use it
     * instead of the service itself.
     */
    private Context appContext;
    /**
     * Registered in onCreate for the car media STATUS action and unregistered in onDestroy when
     * non-null; it stays null when onCreate fails before reaching the registration.
     */
    private BroadcastReceiver carConnectionReceiver;
    /**
     * One Bundle shared by the cast listener and onQueueUpdated; each writer changes its own keys
     * and then pushes the whole bundle with setExtras, so keys set by one path remain visible
     * after the other publishes.
     */
    private Bundle sessionExtras;
    /**
     * Null until onCreate builds it; most callers check for null before touching it.
     */
    private MediaSessionCompat mediaSession = null;
    /**
     * Holds the cast SessionManager, not a single session; it stays null when casting is disabled
     * or no cast context is available, and onDestroy and the stop-cast command skip it then.
     */
    private SessionManager castSession;
    /**
     * Kept so onDestroy can remove the same listener instance that onCreate registered.
     */
    private CastSessionListener castListener;
    /**
     * Package-private and read by the cast listener and switchToPlayback; its current Playback is
     * replaced whenever a cast session starts, resumes or ends.
     */
    PlaybackManager playbackManager;
    MusicProvider musicProvider;
    private QueueManager queueManager;
    /**
     * Last state passed to onPlaybackStateChanged; null until the first change arrives.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Last metadata published; onPlaybackStateChanged re-applies it for non-radio content so the
     * duration it carries follows the new state.
     */
    private MediaMetadataCompat currentMetadata;
    private NotificationHelper notificationHelper;
    private PlayerNotification playerNotification;
    /**
     * Bitmap delivered by the last DownloadImageTask; a station switch clears it until the new
     * download completes.
     */
    private Bitmap radioImage = null;
    /**
     * Reset to zero each time counting starts; sendDurations raises the stored maximum to this
     * value when it is larger.
     */
    long currentPlaySeconds = 0L;
    /**
     * Seconds not yet added to the stored total; sendDurations adds them and zeroes this field.
     */
    long pendingPlaySeconds = 0L;
    /**
     * Podcast seconds not yet added to the per-podcast listened counter; cleared when counting
     * starts and after sendPodcastDurations sends a report.
     */
    int podcastSeconds = 0;
    /**
     * Non-null only while a counting run is active; the null check in onPlaybackStateChanged keeps
     * one timer per run, and stopCountingUsing sets it back to null.
     */
    private Timer countingTimer;
    /**
     * Defaults to 60 and is replaced by PlayerSettings.usageInterval in onMediaRetrieved; the
     * value is handed to RadioUsageTimerTask when a timer starts, so a change affects only the
     * next run.
     */
    private int radioIntervalSeconds = 60;
    /**
     * Handed to PodcastUsageTimerTask when podcast counting starts; nothing in this class changes
     * it from 60.
     */
    private int podcastIntervalSeconds = 60;
    boolean autoFlagPending;
    /**
     * Recomputed in onCreate and on every onStartCommand from AppUtils.isAutoMode or
     * App.autoConnected; it withholds the queue during alarms or casting and keeps the setup
     * screen from opening.
     */
    private boolean autoMode = false;
    /**
     * Returned by onBind when the base service gives no binder, letting in-process callers reach
     * the service through LocalBinder.getService.
     */
    private final IBinder localBinder = new MusicService.LocalBinder();

    static class ServiceHandler extends WeakHandler<MusicService> {
        ServiceHandler(MusicService service) {
        }
    }

    /**
     * Moves playback between the phone and a cast device. Start and resume publish the device name
     * in the session extras, attach the session to MediaRouter and switch to a new CastPlayback;
     * ended removes the name, detaches the session and switches to a new LocalPlayback. Both
     * playbacks are built on the service's queueManager, so the queue survives each switch.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            try {
                // Clients read the connected device's friendly name from this key; onSessionEnded
                // removes it.
                sessionExtras.putString("ro.bravatra.radio.impuls.EXTRA_CONNECTED_CAST", session.getCastDevice().getFriendlyName());
                mediaSession.setExtras(sessionExtras);

                CastPlayback castPlayer = new CastPlayback(MusicService.this, queueManager);
                // Attaching the session to MediaRouter lets route controls act on this session;
                // onSessionEnded sets it back to null.
                androidx.mediarouter.media.MediaRouter.getInstance(MusicService.this).setMediaSessionCompat(mediaSession);
                // switchToPlayback stops the local playback and replays its stopped, paused,
                // playing or buffering state on the cast one.
                MusicService.switchToPlayback(MusicService.this, castPlayer);
            } catch (Throwable throwable) {
                // switchToPlayback catches its own errors, so a failure logged here comes from the
                // steps before it and leaves the old playback in place.
                Logger.error("MusicService", "CastSessionManagerListener onSessionStarted", throwable);
            }

        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // Carry the remote stream position over to the local playback
            if (MusicService.this.playbackManager.getPlayback() != null) {
                RemoteMediaClient remote = session.getRemoteMediaClient();
                // Without a remote client the current playback's own position is written back,
                // which leaves it unchanged.
                long castCurrentPos = remote != null ? remote.getApproximateStreamPosition() : MusicService.this.playbackManager.getPlayback().getCurrentStreamPosition();
                MusicService.this.playbackManager.getPlayback().setCurrentStreamPosition(castCurrentPos);
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            try {
                sessionExtras.remove("ro.bravatra.radio.impuls.EXTRA_CONNECTED_CAST");
                mediaSession.setExtras(sessionExtras);

                // A fresh LocalPlayback on the same queue manager takes over, and switchToPlayback
                // replays the state the cast playback was in.
                LocalPlayback localPlayer = new LocalPlayback(MusicService.this, queueManager);
                // Detaches the session from MediaRouter, undoing the attach made when the session
                // started or resumed.
                androidx.mediarouter.media.MediaRouter.getInstance(MusicService.this).setMediaSessionCompat(null);
                MusicService.switchToPlayback(MusicService.this, localPlayer);
            } catch (Throwable throwable) {
                Logger.error("MusicService", "CastSessionManagerListener onSessionEnded", throwable);
            }
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            try {
                sessionExtras.putString("ro.bravatra.radio.impuls.EXTRA_CONNECTED_CAST", session.getCastDevice().getFriendlyName());
                mediaSession.setExtras(sessionExtras);

                CastPlayback castPlayer = new CastPlayback(MusicService.this, queueManager);
                androidx.mediarouter.media.MediaRouter.getInstance(MusicService.this).setMediaSessionCompat(mediaSession);
                MusicService.switchToPlayback(MusicService.this, castPlayer);
            } catch (Throwable throwable) {
                Logger.error("MusicService", "CastSessionManagerListener onSessionResumed", throwable);
            }
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }

    /**
     * Fetches the selected station's image and stores it in radioImage; in a vehicle, or with no
     * selected station, the task gets a null URL and only the radio_large drawable. When
     * refreshWidget is true the player notification is left untouched and only the broadcast tells
     * screens to reload the image.
     */
    private void downloadRadioImage(boolean refreshWidget) {
        try {
            boolean autoVehicle = AppUtils.isAutoVehicle();
            Station station = CacheClearer.selectedStation().get();
            String imgUrl = !autoVehicle && station != null ? station.imageUrl : null;
            // Runs when the task delivers a bitmap; the broadcast is sent whether or not the
            // notification was updated.
            new DownloadImageTask(this.getApplicationContext(), (bitmap) -> {
                this.radioImage = bitmap;
                if (this.playerNotification != null && !refreshWidget) {
                    this.playerNotification.setImage(this.radioImage);
                }

                BroadcastUtils.sendBroadcast(appContext, "ro.bravatra.radio.impuls.fragment.update.radio.image");
            }, imgUrl, R.drawable.radio_large).execute();
        } catch (Throwable throwable) {
            Logger.error("MusicService", "downloadRadioImage", throwable);
        }
    }

    /**
     * Starts playing from seekPos after making sure there is a queue: an empty queue is filled
     * from AppUtils.getDefaultMediaId, the same id resumePlayback uses for radio. With no queue
     * manager that step is skipped.
     */
    private void startPlayback(long seekPos) {
        try {
            if (queueManager != null) {
                if (queueManager.getQueueSize() == 0) {
                    queueManager.setQueueFromMediaId(AppUtils.getDefaultMediaId(), false);
                } else {
                    queueManager.getQueueSize();
                }
            }

            if (this.playerNotification != null) {
                this.playerNotification.show();
            }

            // App.playbackStarted must be true before the metadata command is handled, because
            // onStartCommand only asks the queue manager for metadata once this flag is set.
            this.setSessionActive(true);
            App.playbackStarted = true;
            PreferenceUtils.putBoolean(this.getApplicationContext(), "adManual", true);
            // seekPos is -1 when resumePlayback has no saved position or when switchToPlayback
            // carries a radio stream; a podcast switch passes its captured stream position.
            this.playbackManager.getPlayback().playFrom(seekPos);
            // The metadata refresh is sent as a service command, so it runs later through
            // onStartCommand rather than inside this call.
            BroadcastUtils.sendServiceCommand(this.getApplicationContext(), "ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA", null);
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onPlaybackStart", throwable);
        }
    }

    /**
     * Adds pendingPlaySeconds to the stored "plays_total_play" and stores the sum there. For
     * example, 30000 pending plus 120000 stores 150000. It then reports the totals to the stats
     * endpoint.
     */
    final void sendDurations() {
        try {
            long totalPlaySeconds = this.pendingPlaySeconds + PreferenceUtils.getLong(this.getApplicationContext(), "plays_total_play", 0);
            PreferenceUtils.putLong(this.getApplicationContext(), "plays_total_play", totalPlaySeconds);
            // Zeroed right after it is saved, so a later call cannot add the same seconds to the
            // total twice.
            this.pendingPlaySeconds = 0L;
            long maxPlay = PreferenceUtils.getLong(this.getApplicationContext(), "plays_maximum_play", 0);
            // The stored maximum only grows: with 900 current seconds and 600 stored, 900 is
            // written; with 300 current seconds the 600 stays.
            if (this.currentPlaySeconds > maxPlay) {
                PreferenceUtils.putLong(this.getApplicationContext(), "plays_maximum_play", this.currentPlaySeconds);
            }

            JSONObject requestObject = new JSONObject();
            DeviceInfo deviceInfo = new DeviceInfo();
            requestObject.put("DeviceID", deviceInfo.getDeviceId(this.getApplicationContext()));
            requestObject.put("Operation", "durations");
            // Both figures are read back from preferences, so the request carries the stored total
            // and maximum rather than only this run's values.
            requestObject.put("TotalSec", PreferenceUtils.getLong(this.getApplicationContext(), "plays_total_play", 0));
            requestObject.put("MaxSec", PreferenceUtils.getLong(this.getApplicationContext(), "plays_maximum_play", 0));
            // Both a failed request and a false result call registerGcm(..., true). A successful
            // retrieval in onMediaRetrieved calls it with false.
            SendStatsTask statsTask = new SendStatsTask(this.getApplicationContext(), new ResultCallback() {
                @Override
                public void onError(Throwable throwable, boolean fromCache) {
                    FirebaseMessagingService.registerGcm(MusicService.this.getApplicationContext(), true);
                }

                @Override
                public void onSuccess(Object result, boolean fromCache) {
                    // The result is cast to Boolean, and false takes the same path as an error.
                    if (!(Boolean) result) {
                        FirebaseMessagingService.registerGcm(MusicService.this.getApplicationContext(), true);
                    }
                }
            }, requestObject);
            statsTask.execute();
        } catch (Throwable throwable) {
            Logger.error("MusicService", "sendDurations", throwable);
        }
    }

    /**
     * Reports the current podcast when its id is positive: it saves the playback position with the
     * length, adds podcastSeconds to the stored "podcastListened_<id>" count and sends both
     * figures as elapsed-time text. A length of 3723000 becomes 3723 seconds and "1:02:03"; 90 new
     * seconds plus 30 stored become 120 and "02:00".
     */
    final void sendPodcastDurations() {
        try {
            // -1 stands for no queue manager and fails the positive-id check, so nothing is saved
            // or sent.
            int radioPodcastId = this.queueManager != null ? this.queueManager.getCurrentPodcastId() : -1;
            if (radioPodcastId > 0) {
                long length = this.getDuration();
                // Position and length are stored together, so resumePlayback can later read the
                // position back through getPodcastPosition.
                AppSettings.savePodcastPosition(this.getApplicationContext(), radioPodcastId, this.playbackManager.getPlayback().getCurrentStreamPosition(), length);
                // The length is divided by 1000 before formatting, while the listened count is
                // formatted as stored, in seconds.
                String pTotal = DateUtils.formatElapsedTime(length / 1000L);
                Context context = this.getApplicationContext();
                int lenListened = this.podcastSeconds + PreferenceUtils.getInt(context, "podcastListened_" + radioPodcastId, 0);
                PreferenceUtils.putInt(context, "podcastListened_" + radioPodcastId, lenListened);
                String pListened = DateUtils.formatElapsedTime(lenListened);
                JSONObject requestObject = new JSONObject();
                DeviceInfo deviceInfo = new DeviceInfo();
                requestObject.put("DeviceID", deviceInfo.getDeviceId(this.getApplicationContext()));
                requestObject.put("Operation", "play");
                requestObject.put("UmbracoID", String.valueOf(radioPodcastId));
                requestObject.put("PodcastListened", pListened);
                requestObject.put("PodcastTotal", pTotal);
                SendStatsTask statsTask = new SendStatsTask(this.getApplicationContext(), new ResultCallback() {
                    @Override
                    public void onError(Throwable throwable, boolean fromCache) {
                        FirebaseMessagingService.registerGcm(MusicService.this.getApplicationContext(), true);
                    }

                    @Override
                    public void onSuccess(Object result, boolean fromCache) {
                        if (!(Boolean) result) {
                            FirebaseMessagingService.registerGcm(MusicService.this.getApplicationContext(), true);
                        }
                    }
                }, requestObject);
                statsTask.execute();
                // Cleared only after a report is sent; when the id check fails the seconds stay in
                // the field until counting restarts and clears them.
                this.podcastSeconds = 0;
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "sendPodcastDurations", throwable);
        }
    }

    /**
     * Copies the metadata with a duration suited to the current state and publishes it as
     * currentMetadata; a null input is stored and published as null.
     */
    private MediaMetadataCompat applyMetadata(MediaMetadataCompat data) {
        if (data != null) {
            // A missing state and STATE_CONNECTING both count as stopped here.
            boolean isStopped = this.playbackState == null || this.playbackState.getState() == PlaybackStateCompat.STATE_CONNECTING;
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(data);
            // The real duration goes out only when a state exists and is not CONNECTING, the queue
            // is inactive and the content is not radio; every other case publishes 0.
            if (!isStopped && !this.isQueueActive() && !this.isRadio()) {
                // The key string matches MediaMetadataCompat.METADATA_KEY_DURATION.
                builder.putLong("android.media.metadata.DURATION", this.getDuration());
            } else {
                builder.putLong("android.media.metadata.DURATION", 0L);
            }

            data = builder.build();
        }

        this.currentMetadata = data;
        this.mediaSession.setMetadata(this.currentMetadata);
        return this.currentMetadata;
    }

    /**
     * Saves seek as the position of the current podcast together with its length, but only when
     * the queue reports a positive podcast id.
     */
    private void setPodcastDuration(long seek) {
        try {
            int lastRadioPodcastId = this.queueManager != null ? this.queueManager.getCurrentPodcastId() : -1;
            if (lastRadioPodcastId > 0) {
                long length = this.getDuration();
                AppSettings.savePodcastPosition(this.getApplicationContext(), lastRadioPodcastId, seek, length);
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "setPodcastDuration", throwable);
        }
    }

    /**
     * Moves playback from the current Playback to newPlayback. The old state, position and media
     * id are read before stop(); then the new playback gets the manager as its callback and the
     * old media id, is started and installed, and finally the old state is replayed on it. Radio
     * carries -1 instead of a stream position. Failures are logged, and whatever steps already ran
     * stay in effect.
     */
    static void switchToPlayback(MusicService service, Playback newPlayback) {
        try {
            int oldState = service.playbackManager.getPlayback().getState();
            long currentPos = service.isRadio() ? -1L : service.playbackManager.getPlayback().getCurrentStreamPosition();
            String mediaId = service.playbackManager.getPlayback().getCurrentMediaId();
            service.isRadio();
            // Saves the captured position for the current podcast, if there is one, before the old
            // playback is stopped.
            service.setPodcastDuration(currentPos);
            service.playbackManager.getPlayback().stop();
            // The new playback reports to the same PlaybackManager, so the manager keeps receiving
            // its events after the switch.
            newPlayback.setCallback(service.playbackManager);
            newPlayback.setCurrentMediaId(mediaId);
            newPlayback.start();
            service.playbackManager.setPlayback(newPlayback);
            // Restore the previous state on the new playback
            switch (oldState) {
                // NONE and ERROR match no case and leave the new playback idle.
                case PlaybackStateCompat.STATE_STOPPED:
                    service.playbackManager.handleStopRequest(null, 0);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    service.playbackManager.handlePauseRequest();
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    // Playing resumes through startPlayback at the captured position, which also
                    // shows the notification again and reactivates the session.
                    service.startPlayback(currentPos);
                    break;
                // BUFFERING and CONNECTING are both reported as BUFFERING on the new playback.
                case PlaybackStateCompat.STATE_BUFFERING:
                case PlaybackStateCompat.STATE_CONNECTING:
                    service.playbackManager.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "switchToPlayback", throwable);
        }
    }

    /**
     * Returns 0 when no playback is installed.
     */
    public int getAudioSessionId() {
        return this.playbackManager.getPlayback() != null ? this.playbackManager.getPlayback().getAudioSessionId() : 0;
    }

    /**
     * Returns null both when the playback has no equalizer and when asking for it throws.
     */
    public Equalizer getEqualizer() {
        try {
            Equalizer eq = this.playbackManager.getPlayback().getEqualizer();
            if (eq != null) {
                return eq;
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "getEqualizer", throwable);
        }

        return null;
    }

    /**
     * Returns null rather than an empty list when there is no queue manager or the lookup throws.
     */
    public List<MediaSessionCompat.QueueItem> getQueue() {
        try {
            if(this.queueManager != null)
                return this.queueManager.getQueue();

        } catch (Throwable throwable) {
            Logger.error("MusicService", "getQueue", throwable);
        }

        return null;
    }

    public Bitmap getRadioImage() {
        return this.radioImage;
    }

    /**
     * Returns 0 for radio or with no playback, otherwise the playback's own duration, which the
     * podcast report divides by 1000.
     */
    public long getDuration() {
        this.isRadio();
        return !this.isRadio() && this.playbackManager.getPlayback() != null ? this.playbackManager.getPlayback().getDuration() : 0L;
    }

    /**
     * Same lookup as getEqualizer, reduced to whether an equalizer came back.
     */
    public boolean hasEqualizer() {
        try {
            Equalizer eq = this.playbackManager.getPlayback().getEqualizer();
            if (eq != null) {
                return true;
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "hasEqualizer", throwable);
        }

        return false;
    }

    public boolean isQueueActive() {
        return this.queueManager != null && this.queueManager.isActive();
    }

    /**
     * False on a missing playback or any exception.
     */
    public boolean isPlaying() {
        try {
            return this.playbackManager.getPlayback() != null && this.playbackManager.getPlayback().isPlaying();
        } catch (Throwable throwable) {
            Logger.error("MusicService", "isPlaying", throwable);
            return false;
        }
    }

    public boolean isQueueBusy() {
        return this.queueManager != null && this.queueManager.isBusy();
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }

    /**
     * The queue manager decides what counts as radio; without one everything counts as non-radio,
     * so timers and duration reports take the podcast path.
     */
    public boolean isRadio() {
        return this.queueManager != null && this.queueManager.isRadio();
    }

    /**
     * Activity as the playback reports it; resumePlayback checks it together with isPlaying, while
     * the station switch and the ad command use it alone.
     */
    public boolean isPlayerActive() {
        try {
            return this.playbackManager.getPlayback() != null && this.playbackManager.getPlayback().isActive();
        } catch (Throwable throwable) {
            Logger.error("MusicService", "isPlaying", throwable);
            return false;
        }
    }

    /**
     * Completes a detached browse request once the provider has loaded: the children are sent
     * first, whatever mediaFound says, and only then do the follow-up steps run inside the try.
     * The usage interval from PlayerSettings takes effect at the next radio timer, the media-ready
     * broadcast goes out only when setup is complete, and push registration is requested with
     * false, unlike the failure paths of the stats callbacks.
     */
    public void onMediaRetrieved(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, String mediaId, boolean mediaFound) {
        result.sendResult(this.musicProvider.getChildren(mediaId));

        try {
            PlayerSettings settings = CacheClearer.playerSettings().get();
            if (settings != null) {
                this.radioIntervalSeconds = settings.usageInterval;
            }

            if (!SetupChecker.isSetupRequired(this.getApplicationContext())) {
                BroadcastUtils.sendMediaReady(this.getApplicationContext());
            }

            if (this.playbackManager != null) {
                this.playbackManager.updatePlaybackState(-100);
            }

            FirebaseMessagingService.registerGcm(this.getApplicationContext(), false);
        } catch (Throwable throwable) {
            Logger.error("MusicService", "doAfterRetrieveMedia", throwable);
        }
    }

    /**
     * Resumes either radio or the current podcast. For radio it releases a busy player and
     * rebuilds the queue from the default media id, starting from -1. For a podcast without
     * forceResume it looks up the saved position, so podcast 42 restarts where it was saved, while
     * forceResume or an id of 0 or less keeps -1. If setup is still required nothing plays: a
     * message is shown and, outside auto mode, the setup screen opens.
     */
    public void resumePlayback(boolean radio, boolean forceResume) {
        try {
            long newPosition = -1L;
            if (radio) {
                boolean isBusy = this.isPlayerActive() || this.isPlaying();
                if (isBusy) {
                    this.playbackManager.getPlayback().release(false);
                }

                if (this.queueManager != null) {
                    this.queueManager.setQueueFromMediaId(AppUtils.getDefaultMediaId(), false);
                }
            } else if (!forceResume) {
                int currentPodcastId = this.queueManager != null ? this.queueManager.getCurrentPodcastId() : -1;
                if (currentPodcastId > 0) {
                    newPosition = AppSettings.getPodcastPosition(this.getApplicationContext(), currentPodcastId);
                }
            }

            if (SetupChecker.isSetupRequired(this.getApplicationContext())) {
                this.playbackManager.showMessage("setup", 1);
                if (!this.autoMode) {
                    StationSettings.startSetup(this.getApplicationContext(), -100L, false);
                }
            } else {
                this.startPlayback(newPosition);
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onPlaybackStart", throwable);
        }
    }

    /**
     * Publishes the new state and starts or stops usage counting. state must not be null.
     */
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        this.playbackState = state;
        boolean radio = this.isRadio();
        int playbackState = state.getState();
        // The state is published before counting changes, so clients see it even if starting the
        // timer fails.
        if (this.mediaSession != null) {
            this.mediaSession.setPlaybackState(this.playbackState);
        }

        // Radio metadata is left alone; other content is re-applied so its duration switches
        // between 0 and the real length as the state changes.
        if (!radio) {
            this.applyMetadata(this.currentMetadata);
        }

        boolean playing = playbackState == PlaybackStateCompat.STATE_PLAYING;
        if (playing) {
            if (radio) {
                try {
                    // A running timer is kept whatever kind it is, so a new task is scheduled only
                    // after stopCountingUsing has cleared the field.
                    if (this.countingTimer == null) {
                        this.countingTimer = new Timer();
                        this.currentPlaySeconds = 0L;
                        RadioUsageTimerTask timerTask = new RadioUsageTimerTask(this, this.radioIntervalSeconds);
                        // The task runs at once and then every 1000 ms.
                        this.countingTimer.schedule(timerTask, 0L, 1000L);
                    }
                } catch (Throwable throwable) {
                    Logger.error("MusicService", "startCountingUsing", throwable);
                }
            } else {
                try {
                    if (this.countingTimer == null) {
                        this.countingTimer = new Timer();
                        this.currentPlaySeconds = 0L;
                        this.podcastSeconds = 0;
                        PodcastUsageTimerTask timerTask = new PodcastUsageTimerTask(this, this.podcastIntervalSeconds);
                        this.countingTimer.schedule(timerTask, 0L, 1000L);
                    }
                } catch (Throwable throwable) {
                    Logger.error("MusicService", "startCountingUsingPodcast", throwable);
                }
            }
        } else if (playbackState == PlaybackStateCompat.STATE_NONE || playbackState == PlaybackStateCompat.STATE_ERROR
                || playbackState == PlaybackStateCompat.STATE_STOPPED || playbackState == PlaybackStateCompat.STATE_PAUSED) {
            // Only NONE, ERROR, STOPPED and PAUSED end a run and send its durations; BUFFERING,
            // CONNECTING and other states leave the timer running.
            this.stopCountingUsing(true);
        }
    }

    /**
     * Activation is skipped when the session is already active, while deactivation is applied on
     * every call.
     */
    public void setSessionActive(boolean active) {
        try {
            if (this.mediaSession != null) {
                if (active) {
                    if (!this.mediaSession.isActive()) {
                        this.mediaSession.setActive(true);
                    }
                } else {
                    this.mediaSession.setActive(false);
                }
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onSetSessionActive", throwable);
        }

    }

    /**
     * Passes the percentage straight to the manager; without a manager the call does nothing.
     */
    public void setVolume(int percent) {
        if (this.playbackManager != null) {
            this.playbackManager.setVolume(percent);
        }

    }

    /**
     * Ends the current counting run. Cancelling and purging drop the task, and setting the field
     * to null lets the next PLAYING state start a fresh one. With endPlayer true the run is
     * reported as radio or podcast by what is current at stop time; onDestroy passes false, so
     * nothing is sent then. Without a timer the call does nothing, so repeated stops send one
     * report.
     */
    public void stopCountingUsing(boolean endPlayer) {
        try {
            if (this.countingTimer != null) {
                this.countingTimer.cancel();
                this.countingTimer.purge();
                this.countingTimer = null;
                if (endPlayer) {
                    if (this.isRadio()) {
                        this.sendDurations();
                    } else {
                        this.sendPodcastDurations();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "stopCountingUsing", throwable);
        }

    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        try {
            App.onBrowserConnected(this.appContext);
            Bundle extras = new Bundle();
            extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
            extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", true);
            return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", extras);
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onGetRoot", throwable);
            return new MediaBrowserServiceCompat.BrowserRoot("@empty@", null);
        }
    }

    @Override
    public void onLoadChildren(String parentId, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            if (SetupChecker.isSetupRequired(this.getApplicationContext())) {
                if (this.autoMode) {
                    this.playbackManager.showMessage(this.getString(R.string.dialog_auto), 1);
                }

                result.sendResult(new ArrayList());
                return;
            }

            AutoSettings autoSettings = CacheClearer.autoSettings().get();
            if (autoSettings != null && autoSettings.autoDeprecated) {
                if (this.autoMode) {
                    this.playbackManager.showMessage(String.format(this.getString(R.string.auto_deprecated), this.getString(R.string.app_name)), 2);
                }

                result.sendResult(new ArrayList());
                return;
            }

            if ("@empty@".equals(parentId)) {
                result.sendResult(new ArrayList());
                return;
            }

            // Detaching lets the result be sent later from a loader callback; every path after it
            // must still call sendResult exactly once.
            result.detach();
            if (this.musicProvider == null) {
                result.sendResult(new ArrayList());
                return;
            }

            if ("__BY_GENRE_FAV_PODCAST__".equals(parentId)) {
                if (this.musicProvider.isLoaded("favsPodcasts")) {
                    result.sendResult(this.musicProvider.getChildren(parentId));
                } else {
                    PodcastsLoader favs = new PodcastsLoader(this.appContext, CacheManager.favoritePodcasts(), new ListCallback<LitePodcast>() {
                        @Override
                        public void onLoaded(ArrayList<LitePodcast> podcasts, boolean fromCache) {
                            // Fills the provider from the favorites cache under the "favsPodcasts"
                            // key that isLoaded checks, then answers for the same parent.
                            musicProvider.setPodcasts(CacheManager.favoritePodcasts().getItems(), "favsPodcasts");
                            result.sendResult(musicProvider.getChildren(parentId));
                        }
                    }, true);
                    favs.execute();
                }
            } else if ("__BY_GENRE_FAV_SCHEDULE__".equals(parentId)) {
                if (this.musicProvider.isLoaded("favsSchedule")) {
                    result.sendResult(this.musicProvider.getChildren(parentId));
                } else {
                    ScheduleLoader favs = new ScheduleLoader(this.appContext, CacheManager.favoriteSchedules(), new ListCallback<LiteScheduleItem>() {
                        @Override
                        public void onLoaded(ArrayList<LiteScheduleItem> schedule, boolean fromCache) {
                            // Same pattern for favorite schedules, under the "favsSchedule" key.
                            musicProvider.setSchedules(CacheManager.favoriteSchedules().getItems(), "favsSchedule");
                            result.sendResult(musicProvider.getChildren(parentId));
                        }
                    }, true);
                    favs.execute();
                }
            } else if (this.musicProvider.isLoaded("auto")) {
                result.sendResult(this.musicProvider.getChildren(parentId));
            } else {
                this.musicProvider.retrieveMediaAsync(success -> {
                    this.onMediaRetrieved(result, parentId, success);
                });
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "OnLoadChildren", throwable);
            // On any failure an error message is shown and an empty list is sent.
            this.playbackManager.showMessage(this.getString(R.string.error_loading), 10);
            result.sendResult(new ArrayList());
        }

    }

    @Override
    @SuppressLint({"StaticFieldLeak"})
    public void onSearch(final String query, final Bundle extras, final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.detach();
        (new AsyncTask<Void, Void, Void>() {
            boolean found = false;
            boolean waiting = false;
            ArrayList<MediaBrowserCompat.MediaItem> items;

            @Override
            protected Void doInBackground(Void... params) {
                this.items = new ArrayList<>();
                // found is set only inside the retrieval callback. A retrieval that ends after
                // onPostExecute sends the matches itself.
                musicProvider.retrieveMediaAsync(success -> {
                    // The matches are appended into items in place, with the client's extras
                    // passed through.
                    musicProvider.search(query, extras, items, null);
                    found = true;
                    if (waiting) {
                        result.sendResult(items);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if (found) {
                    result.sendResult(this.items);
                } else {
                    waiting = true;
                }

            }
        }).execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        return binder != null ? binder : this.localBinder;
    }

    @Override
    public void onCreate() {
        try {
            this.appContext = this.getApplicationContext();
            App.init(this.appContext);
            super.onCreate();
            this.sessionExtras = new Bundle();
            new AppInitializer(this.appContext);
            // Read once here and again on every command, so a later connection change is picked up
            // by onStartCommand.
            this.autoMode = AppUtils.isAutoMode(this.appContext) || App.autoConnected;
            this.musicProvider = new MusicProvider(this.appContext);
            this.queueManager = new QueueManager(this.musicProvider, this.appContext, new QueueListener() {
                @Override
                public MediaMetadataCompat onMetadataChanged(MediaMetadataCompat data) {
                    queueManager.isRadio();
                    MediaMetadataCompat metadata = applyMetadata(data);
                    if (queueManager.isRadio()) {
                        App.refreshMetadata();
                    }

                    return metadata;
                }

                @Override
                public void onQueueUpdated(String title, List<MediaSessionCompat.QueueItem> newQueue, boolean isAlarm, boolean isCastConnected, boolean isRadio) {
                    App.alarmMode = isAlarm;

                    if (mediaSession != null) {
                        (MusicService.this.mediaSession).setQueue(!isAlarm && !isCastConnected || !autoMode ? newQueue : null);
                        (MusicService.this.mediaSession).setQueueTitle(!isAlarm && !isCastConnected || !autoMode ? title : null);
                        boolean canSkipToNext = !isAlarm && !isCastConnected;
                        boolean canSkipToPrevious = !isAlarm && !isCastConnected;
                        MusicService.this.sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE", true);
                        if (canSkipToPrevious) {
                            MusicService.this.sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
                        } else {
                            MusicService.this.sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", false);
                            MusicService.this.sessionExtras.remove("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS");
                        }

                        if (canSkipToNext) {
                            MusicService.this.sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
                        } else {
                            MusicService.this.sessionExtras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", false);
                            MusicService.this.sessionExtras.remove("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT");
                        }

                        canSkipToNext = !isAlarm && !isCastConnected;
                        canSkipToPrevious = !isAlarm && !isCastConnected;
                        // Both wearable slots follow the same condition as the car slots, so they
                        // are reserved or removed together.
                        if (canSkipToNext) {
                            MusicService.this.sessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS", true);
                        } else {
                            MusicService.this.sessionExtras.remove("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS");
                        }

                        if (canSkipToPrevious) {
                            MusicService.this.sessionExtras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT", true);
                        } else {
                            MusicService.this.sessionExtras.remove("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT");
                        }

                        // The whole shared bundle is pushed, which also republishes any cast
                        // device name stored earlier.
                        MusicService.this.sessionExtras.putBoolean("android.support.wearable.media.extra.BACKGROUND_COLOR_FROM_THEME", true);
                        MusicService.this.mediaSession.setExtras(MusicService.this.sessionExtras);
                    }
                }

                @Override
                public void onMetadataRetrieveError() {
                    // Metadata failures are shown as an error message through the playback
                    // manager.
                    playbackManager.showError(getString(R.string.error_no_metadata));
                }
            });
            // Playback starts local; the cast listener replaces it when a cast session starts or
            // resumes.
            this.playbackManager = new PlaybackManager(this, this.appContext, this.musicProvider, this.queueManager, new LocalPlayback(this, this.queueManager));
            Intent intent = new Intent(this.appContext, StationSettings.getMainActivityClass(this.appContext));
            intent.putExtra("fullDetails", true);
            // FLAG_IMMUTABLE supplies the mutability flag newer Android versions require, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code.
            PendingIntent pi = PendingIntent.getActivity(this.appContext, 199800, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // No media button receiver or pending intent is given; media button intents are
            // handled in onStartCommand's non-command branch.
            this.mediaSession = new MediaSessionCompat(this, "MusicService", null, null);
            this.mediaSession.setCallback(this.playbackManager.getMediaSessionCallback(), null);
            // Lets controllers send queue commands, which the playback manager's callback
            // receives.
            this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
            // Tapping the session's activity link opens the main screen with "fullDetails" set.
            this.mediaSession.setSessionActivity(pi);
            // The token is set once here, as MediaBrowserServiceCompat rejects a second one, and
            // clients receive it when they connect.
            this.setSessionToken(this.mediaSession.getSessionToken());
            // The session starts with the player's state, so the screens show their play buttons.
            this.playbackManager.updatePlaybackState(-100);
            // A notification is posted right away, before any playback; startPlayback later shows
            // the player notification.
            this.notificationHelper = new NotificationHelper(this);
            this.notificationHelper.post();
            this.playerNotification = new PlayerNotification(this);
            // true keeps the player notification's image unchanged; the image still reaches
            // screens through the broadcast.
            this.downloadRadioImage(true);

            try {
                // The cast listener is registered when the service is created, so a session started
                // from the screens takes the playback; any cast failure is ignored.
                if (PlaybackState.castEnabled) {
                    CastContext castContext = CastContext.getSharedInstance(this);
                    if (castContext != null) {
                        this.castSession = castContext.getSessionManager();
                        if (this.castSession != null) {
                            this.castListener = new CastSessionListener();
                            this.castSession.addSessionManagerListener(this.castListener, CastSession.class);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            try {
                // Listens for the car media STATUS broadcast; the receiver is exported so
                // broadcasts sent by other apps can reach it, and a registration failure is logged
                // without ending onCreate.
                IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
                this.carConnectionReceiver = new CarConnectionReceiver(this);
                this.registerReceiver(this.carConnectionReceiver, filter, Context.RECEIVER_EXPORTED);
            } catch (Throwable throwable) {
                Logger.error("MusicService", "registerCarConnectionReceiver", throwable);
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onCreate", throwable);
        }

    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (this.playbackManager.getPlayback() != null) {
                this.setPodcastDuration(this.playbackManager.getPlayback().getCurrentStreamPosition());
                this.playbackManager.handleStopRequest(null, 0);
                this.playbackManager.getPlayback().stop();
            }

            if (this.castSession != null) {
                // true also stops casting on the receiver device.
                this.castSession.endCurrentSession(true);
                if (this.castListener != null) {
                    this.castSession.removeSessionManagerListener(this.castListener, CastSession.class);
                }
            }

            if (this.mediaSession != null) {
                this.mediaSession.release();
            }

            // false ends counting without sending durations.
            this.stopCountingUsing(false);
            if (this.notificationHelper != null) {
                this.notificationHelper = null;
            }

            if (this.playerNotification != null) {
                this.playerNotification.release();
                this.playerNotification = null;
            }

            if (this.carConnectionReceiver != null) {
                this.unregisterReceiver(this.carConnectionReceiver);
            }
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onDestroy", throwable);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "";
        String cmd = "";
        String param = "";

        try {
            // The action and extras can still be null when the intent lacks them, which the
            // command check below allows for.
            action = intent != null ? intent.getAction() : "";
            cmd = intent != null ? intent.getStringExtra("service_command_name") : "";
            param = intent != null ? intent.getStringExtra("service_command_param") : "";
            if (this.playerNotification == null) {
                this.playerNotification = new PlayerNotification(this);
            }

            // A showing player notification is refreshed; otherwise the helper posts its own
            // notification, recreated if onDestroy had cleared it.
            if (this.playerNotification.isShowing()) {
                this.playerNotification.refresh();
            } else {
                if (this.notificationHelper == null) {
                    this.notificationHelper = new NotificationHelper(this);
                }

                this.notificationHelper.post();
            }

            autoMode = AppUtils.isAutoMode(appContext) || App.autoConnected;
            if (action != null && !action.isEmpty() && cmd != null && action.equals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD")) {
                switch(cmd) {
                    case "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR":
                        this.resumePlayback(true, false);
                        break;
                    // This command pauses playback rather than stopping it.
                    case "ro.bravatra.radio.impuls.SERVICE_STOP":
                        if (this.playbackManager != null) {
                            this.playbackManager.handlePauseRequest();
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_RESET_PLAYER":
                        if (this.playbackManager != null) {
                            this.playbackManager.resetPlayer();
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA":
                        if (this.queueManager != null && App.playbackStarted) {
                            this.queueManager.updateMetadata();
                            // The screens redraw the playing item on its state, so it is
                            // published again with the new item.
                            if (this.playbackManager != null) {
                                this.playbackManager.updatePlaybackState(-100);
                            }
                        } else {
                            // Before any playback has started, the app-level metadata is refreshed
                            // instead.
                            App.refreshMetadata();
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_METADATA_IMAGE":
                        if (this.queueManager != null && App.playbackStarted) {
                            this.queueManager.updateMetadataImage();
                        }
                        break;
                    // Acts only while radio is current. A changed station clears the cached
                    // podcasts and content, the provider is cleared either way, and the image is
                    // downloaded again with wasPlaying deciding whether the notification keeps its
                    // image. After a queue reset, an unchanged station refreshes full metadata
                    // when idle or only the image when playing. Playback resumes if it was active,
                    // is playing, or param is "true" in any letter case.
                    case "ro.bravatra.radio.impuls.SERVICE_SWITCH_STATION":
                        this.isRadio();
                        boolean isCurrentRadio = this.isRadio();
                        if (isCurrentRadio) {
                            boolean stationChanged = StationSettings.isStationChanged(this.appContext);
                            if (stationChanged) {
                                CacheManager.cachedPodcasts().clear();
                                CacheClearer.cachedContent().clear();
                            }

                            if (this.musicProvider != null) {
                                this.musicProvider.clear();
                            }

                            // Read before the queue reset, so the decision reflects the player as
                            // it was.
                            boolean wasPlaying = this.isPlayerActive();
                            this.radioImage = null;
                            this.downloadRadioImage(wasPlaying);
                            if (this.queueManager != null && App.playbackStarted) {
                                this.queueManager.resetQueue();
                                if (!stationChanged) {
                                    if (!wasPlaying) {
                                        this.queueManager.updateMetadata();
                                    } else {
                                        this.queueManager.updateMetadataImage();
                                    }
                                }
                            }

                            if (wasPlaying || this.isPlaying() || param != null && param.equalsIgnoreCase("true")) {
                                this.resumePlayback(true, false);
                            }
                        }
                        break;
                    // Ending the session fires the listener's onSessionEnded, which moves playback
                    // back to local.
                    case "ro.bravatra.radio.impuls.SERVICE_STOP_CAST":
                        if (this.castSession != null) {
                            this.castSession.endCurrentSession(true);
                        }
                        break;
                    // Sets the ad flag from the auto-play preference, then asks the session's own
                    // controller to play, or shows a no-internet dialog when offline.
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_STARTUP_ADS":
                        if (this.mediaSession != null) {
                            MediaControllerCompat mediaController = this.mediaSession.getController();
                            if (mediaController != null) {
                                MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                                if (transportControls != null) {
                                    AppSettings.setAdManual(this.getApplicationContext(), AppSettings.isAutoPlay(this.getApplicationContext()));
                                    if (!PlaybackState.isOnline) {
                                        AppUtils.showDialog(this.getApplicationContext(), this.getString(R.string.dialog_no_internet_title), this.getString(R.string.dialog_no_internet_text), false, false);
                                    } else {
                                        transportControls.play();
                                    }
                                }
                            }
                        }
                        break;
                    // Only while the player is active and ads may be shown: playback is paused,
                    // the ad flag is set, and play is requested again through the session's
                    // controller, or a no-internet dialog appears when offline.
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_ADS":
                        if (this.isPlayerActive() && AdHelper.canShowAds(this.appContext) && this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls transportControls = controller.getTransportControls();
                                if (transportControls != null) {
                                    transportControls.pause();
                                    AppSettings.setAdManual(this.getApplicationContext(), true);
                                    if (!PlaybackState.isOnline) {
                                        AppUtils.showDialog(this.getApplicationContext(), this.getString(R.string.dialog_no_internet_title), this.getString(R.string.dialog_no_internet_text), false, false);
                                    } else {
                                        transportControls.play();
                                    }
                                }
                            }
                        }
                        break;
                    // Uses the cached ad only when session ads are on. A ready ad meant for an
                    // activity opens GeneralAdActivity with the ad and a non-startup flag; a ready
                    // ad without that flag does nothing; an ad that is not ready is reloaded and
                    // stored back in the cache.
                    case "ro.bravatra.radio.impuls.SERVICE_START_ADS_ACTIVITY":
                        AdItem adItem = PlaybackState.sessionAds ? CacheClearer.adItem().get() : null;
                        if (adItem != null) {
                            if (adItem.isReady()) {
                                if (adItem.showInActivity) {
                                    Intent adIntent = new Intent(this.getApplicationContext(), GeneralAdActivity.class);
                                    // NEW_TASK is required when starting an activity from a service.
                                    adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Bundle extras = new Bundle();
                                    extras.putSerializable("adObject", adItem);
                                    extras.putSerializable("adObjectIsStartup", false);
                                    adIntent.putExtras(extras);
                                    androidx.core.content.ContextCompat.startActivity(this.getApplicationContext(), adIntent, null);
                                }
                            } else {
                                adItem.reload();
                                CacheClearer.adItem().set(adItem);
                            }
                        }
                        break;
                    // Loads the selected list's podcasts into the provider under "list" and then
                    // plays param through the session's own controller, so the request follows the
                    // same path as any client's playFromMediaId. The next commands repeat this
                    // with other sources and keys.
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST":
                        this.musicProvider.setPodcasts(CacheManager.podcastsFor(StationSettings.getSelectedListId(this.getApplicationContext())).getItems(), "list");
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_HOME":
                        this.musicProvider.setPodcasts(CacheManager.podcastsFor(-2L).getItems(), "home");
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS":
                        this.musicProvider.setPodcasts(CacheManager.favoritePodcasts().getItems(), "favsPodcasts");
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_FAVS_SCHEDULE":
                        this.musicProvider.setSchedules(CacheManager.favoriteSchedules().getItems(), "favsSchedule");
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_PODCAST_CATCHUP":
                        // Catch-up content is loaded by the provider itself, then param is played
                        // the same way.
                        this.musicProvider.loadCatchup("catchupPodcast", true);
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                    case "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_SCHEDULE_CATCHUP":
                        this.musicProvider.loadCatchup("catchupSchedule", false);
                        if(this.mediaSession != null) {
                            MediaControllerCompat controller = this.mediaSession.getController();
                            if (controller != null) {
                                MediaControllerCompat.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.playFromMediaId(param, null);
                                }
                            }
                        }
                        break;
                }

                // Restore commands match no case above and are handled here by prefix; the text
                // after the prefix names the list to restore. It is compared, ignoring case, with
                // localized names: the recent name selects "home" with list id -2 as the home
                // command uses, the schedule name selects "favsSchedule", the podcast name
                // "favsPodcasts", and anything else the selected list under "list". The list is
                // loaded only when its key is not loaded yet.
                if(cmd.startsWith("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_RESTORE")) {
                    if (this.playerNotification != null) {
                        this.playerNotification.show();
                    }

                    cmd = cmd.replace("ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_RESTORE_", "");
                    if (!cmd.isEmpty()) {

                        boolean recent = false, favSchedule = false, favPodcast = false;

                        recent = cmd.equalsIgnoreCase(this.appContext.getString(R.string.auto_podcasts_recent));
                        favSchedule = cmd.equalsIgnoreCase(this.appContext.getString(R.string.auto_podcasts_favs_schedule));
                        favPodcast = cmd.equalsIgnoreCase(this.appContext.getString(R.string.auto_podcasts_favs_podcast));
                        String type = recent ? "home" : favSchedule ? "favsSchedule" : favPodcast ? "favsPodcasts" : "list";

                        if (!this.musicProvider.isLoaded(type)) {
                            if (!favSchedule) {
                                ArrayList<LitePodcast> list = favPodcast ? CacheManager.favoritePodcasts().getItems() :
                                        CacheManager.podcastsFor(recent ? -2L : StationSettings.getSelectedListId(this.getApplicationContext())).getItems();
                                this.musicProvider.setPodcasts(list, type);
                            }
                            else {
                                this.musicProvider.setSchedules(CacheManager.favoriteSchedules().getItems(), type);
                            }
                        }
                    }

                    // The queue is rebuilt from param with the restore flag; nothing here starts
                    // the player, so the session is only made ready: state published, session
                    // activated, flags set and the queue marked restored.
                    if(this.queueManager != null) {
                        this.queueManager.setQueueFromMediaId(param, true);
                    }

                    if (this.playbackManager != null) {
                        if (this.isRadio() || this.isQueueActive()) {
                            this.playbackManager.updatePlaybackState(-100);
                        }
                    }

                    this.setSessionActive(true);
                    App.playbackStarted = true;
                    AppSettings.setAdManual(this.getApplicationContext(), true);
                    if(this.queueManager != null) {
                        this.queueManager.setRestored(true);
                    }
                }

                // Exit stops the service and ends the app, and START_NOT_STICKY keeps the system
                // from recreating the service.
                if(cmd.equalsIgnoreCase("ro.bravatra.radio.impuls.SERVICE_EXIT")) {
                    stopSelf();
                    ApplicationData.endAllApp();
                    return START_NOT_STICKY;
                }
            } else {
                // Anything that is not a service command is a media button event
                MediaButtonReceiver.handleIntent(this.mediaSession, intent);
            }

            // START_STICKY asks the system to recreate the service after it is killed, delivering
            // a null intent.
            return START_STICKY;
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onStartCommand", throwable);
            // A failed command returns START_NOT_STICKY, so a killed service is not recreated.
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            super.onTaskRemoved(rootIntent);
            this.stopSelf();
            ApplicationData.endAllApp();
        } catch (Throwable throwable) {
            Logger.error("MusicService", "onTaskRemoved", throwable);
        }
    }

    /**
     * In-process binder handed out by onBind; getService returns this service instance directly,
     * with no IPC involved.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
