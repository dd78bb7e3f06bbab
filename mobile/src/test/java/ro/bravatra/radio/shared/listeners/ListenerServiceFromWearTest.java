/*
 * Robolectric tests of the phone's side of the watch link: a message from the paired watch on the
 * app's path, and the capability the phone declares in its resources. Wearable is mocked
 * statically to return a Mockito MessageClient, so the reply is checked by verification rather
 * than sent.
 */
package ro.bravatra.radio.shared.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.radio.SplashActivity;

/**
 * The paired watch is a host: the test hands the listener the watch's message and answers in
 * place of the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceFromWearTest {

    @Test
    public void openFromTheWatchAnswersOkAndStartsTheSplashPlayingWithoutAds() {
        Application app = RuntimeEnvironment.getApplication();
        MessageClient client = mock(MessageClient.class);
        MessageEvent open = mock(MessageEvent.class);
        when(open.getPath()).thenReturn("/ro_bravatra_radio_impuls_wearapp");
        when(open.getData()).thenReturn("OPEN".getBytes(StandardCharsets.UTF_8));
        when(open.getSourceNodeId()).thenReturn("watch-1");
        // The static mock exists only inside this block, so the service is created and handed the
        // message here, where its message-client lookup gets the mock.
        try (MockedStatic<Wearable> wearable = mockStatic(Wearable.class)) {
            wearable.when(() -> Wearable.getMessageClient(any(Context.class))).thenReturn(client);
            Robolectric.setupService(ListenerServiceFromWear.class).onMessageReceived(open);
        }
        // The reply must go back to the node that sent the message, on the same path, with the
        // bytes of "OK".
        verify(client).sendMessage(eq("watch-1"), eq("/ro_bravatra_radio_impuls_wearapp"), eq("OK".getBytes(StandardCharsets.UTF_8)));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertTrue(splash.getBooleanExtra("param_autoPlay", false));
        assertFalse(splash.getBooleanExtra("enableAds", true));
        // Starting an activity from a service's context requires the new-task flag.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void thePhoneAdvertisesTheCapabilityThatTheWatchLooksFor() {
        // Reads the capability array from the app's resources and checks that it lists the watch
        // app capability.
        String[] capabilities = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.android_wear_capabilities);
        assertTrue(Arrays.asList(capabilities).contains("ro_bravatra_radio_impuls_wearapp_capability"));
    }
}
