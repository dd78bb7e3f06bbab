/*
 * Tests the cast media intent receiver and the cast options provider. The first test mocks the
 * cast chain: the shared CastContext, its session manager, a connected session and that session's
 * remote media client. It then sends the toggle-playback action twice, once while the remote
 * player reports playing and once while it reports paused. It expects one pause, one play and no
 * call to togglePlayback. The second test reads the receiver application id with and without a
 * stored "cast_app_id", and checks that the media options name CastMediaIntentReceiver.
 */
package ro.bravatra.radio.unique.receivers;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.app.shared.base.utils.PreferenceUtils;
import ro.bravatra.radio.shared.providers.CastOptionsProvider;

@RunWith(RobolectricTestRunner.class)
public class CastMediaIntentReceiverTest {

    @Test
    public void theToggleOfTheCastControlsPausesOrPlaysTheCastItemOnce() {
        Context context = RuntimeEnvironment.getApplication();
        CastContext castContext = mock(CastContext.class);
        SessionManager sessions = mock(SessionManager.class);
        CastSession cast = mock(CastSession.class);
        RemoteMediaClient remote = mock(RemoteMediaClient.class);
        when(castContext.getSessionManager()).thenReturn(sessions);
        when(sessions.getCurrentSession()).thenReturn(cast);
        when(cast.isConnected()).thenReturn(true);
        when(cast.getRemoteMediaClient()).thenReturn(remote);
        // The static mock lasts only for the try block. Closing it restores
        // CastContext.getSharedInstance for later tests.
        try (MockedStatic<CastContext> shared = mockStatic(CastContext.class)) {
            shared.when(() -> CastContext.getSharedInstance(any(Context.class))).thenReturn(castContext);
            // The player state is stubbed again before each delivery, so the receiver decides from
            // the state it reads at that moment.
            when(remote.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_PLAYING);
            new CastMediaIntentReceiver().onReceive(context, new Intent(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK));
            when(remote.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_PAUSED);
            new CastMediaIntentReceiver().onReceive(context, new Intent(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK));
            verify(remote).pause();
            verify(remote).play();
            verify(remote, never()).togglePlayback();
        }
    }

    @Test
    public void theCastOptionsNameTheReceiverAppOfTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the provider returns its default id. Once "cast_app_id" is stored,
        // a new provider returns the stored id with no other step.
        assertEquals("CC1AD845", new CastOptionsProvider().getCastOptions(context).getReceiverApplicationId());
        PreferenceUtils.putString(context, "cast_app_id", "4F8B3483");
        assertEquals("4F8B3483", new CastOptionsProvider().getCastOptions(context).getReceiverApplicationId());
        assertEquals(CastMediaIntentReceiver.class.getName(), new CastOptionsProvider().getCastOptions(context)
                .getCastMediaOptions().getMediaIntentReceiverClassName());
    }
}
