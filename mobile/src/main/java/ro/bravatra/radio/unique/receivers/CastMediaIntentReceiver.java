/*
 * Intercepts the play/pause toggle from the cast media notification to apply radio-specific
 * behaviour, and leaves every other action to the Cast library's MediaIntentReceiver. The toggle
 * is handled here only when the current session is a connected CastSession with a remote media
 * client. In that case a playing or buffering live stream is stopped and other media is paused.
 * Otherwise, a live stream is restarted through the app's service with the on-air play action.
 * Other media resumes only while the device is online; when it is offline, a no-internet dialog is
 * shown instead.
 */
package ro.bravatra.radio.unique.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.helpers.ServiceHelper;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class CastMediaIntentReceiver extends MediaIntentReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
            switch (action) {
                case MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK:
                    Session session = sessionManager.getCurrentSession();
                    RemoteMediaClient remoteMediaClient = null;
                    // A session that is not a CastSession, or one that is not connected, leaves
                    // remoteMediaClient null and falls through to the library handler.
                    if (session instanceof CastSession) {
                        CastSession castSession = (CastSession) session;
                        if (castSession != null && castSession.isConnected()) {
                            remoteMediaClient = castSession.getRemoteMediaClient();
                        }
                        if (remoteMediaClient != null) {
                            // toggle current state (buffering or playing)
                            int status = remoteMediaClient.getPlayerState();
                            if (status == MediaStatus.PLAYER_STATE_BUFFERING || status == MediaStatus.PLAYER_STATE_PLAYING) {
                                if (remoteMediaClient.isLiveStream()) {
                                    // A live stream is stopped rather than paused, and restarting
                                    // it goes through the service's on-air action instead of play.
                                    remoteMediaClient.stop();
                                } else {
                                    remoteMediaClient.pause();
                                }
                            } else {
                                if (remoteMediaClient.isLiveStream()) {
                                    // The service reloads the on-air stream rather than the remote
                                    // client resuming the old one.
                                    ServiceHelper.sendAction(context, "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR", null);
                                } else {
                                    if (!PlaybackState.isOnline) {
                                        ActivityUtils.showDialog(context, context.getString(R.string.dialog_no_internet_title), context.getString(R.string.dialog_no_internet_text), false, false);
                                        // Returning here keeps the library from toggling the item
                                        // after the dialog.
                                        return;
                                    }
                                    remoteMediaClient.play();
                                }
                            }
                            // Handled here: the library must not toggle the cast item again.
                            return;
                        }
                    }
            }
        }
        // Every action the toggle branch did not handle goes to the library.
        super.onReceive(context, intent);
    }
}
