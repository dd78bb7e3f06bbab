/*
 * Drives the app object through ending and restarting via ApplicationData and reads App's static
 * flags to see its state. endApplication finishes the given screen, broadcasts the exit action and
 * sends MusicService an exit command. endAllApp clears keepAlive and initialized, and a screen
 * created within ten seconds sets them again. The tests share App's static flags and depend on
 * idleSeconds moving the main looper's clock, so the delayed release runs when each test expects
 * it.
 */
package ro.bravatra.radio.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app object's start, end and restart, through ApplicationData as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {

    /**
     * App's flags are static and outlive a test, so each test starts from the running state that
     * endApplication and endAllApp are expected to change.
     */
    @Before
    public void freshState() {
        App.keepAlive = true;
        App.exitRequested = false;
    }

    /**
     * Moves the paused main looper's clock forward, so tasks that endAllApp posted with a delay
     * run as if that many seconds had passed.
     */
    private static void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startsEndsAndRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertSame(app, App.getAppContext());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ApplicationData.endApplication(activity);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ro.bravatra.radio.impuls.app.exit".equals(i.getAction())));
        // The exit command reaches MusicService as a started-service intent, with the exit name in
        // the service_command_name extra.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("ro.bravatra.radio.unique.services.MusicService", command.getComponent().getClassName());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_ACTION_CMD", command.getAction());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_EXIT", command.getStringExtra("service_command_name"));
        assertTrue(App.exitRequested);

        // The service ends the app; a screen opened within ten seconds brings it back.
        ApplicationData.endAllApp();
        assertFalse(App.keepAlive);
        assertFalse(App.initialized);
        // Five seconds is inside the ten-second window, so the new screen's creation sets up the
        // app again and clears the exit request.
        idleSeconds(5);
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(App.initialized);
        assertTrue(App.keepAlive);
        assertFalse(App.exitRequested);
    }

    @Test
    public void screenOpenedAfterTenSecondsDoesNotRestart() {
        ApplicationData.endAllApp();
        // Eleven seconds is past the ten-second window, so a new screen no longer brings the app
        // back.
        idleSeconds(11);
        Robolectric.buildActivity(Activity.class).create();
        assertFalse(App.initialized);
    }

    @Test
    public void earlierRestartLeavesNoReleasePending() {
        ApplicationData.endAllApp();
        idleSeconds(5);
        Robolectric.buildActivity(Activity.class).create();
        // Ending again: the first end's release must not fire at its old time and cut this one.
        ApplicationData.endAllApp();
        // This is eleven seconds after the first end but only six after the second, so initialized
        // stays true only if the first end's delayed release was dropped when the app came back.
        idleSeconds(6);
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(App.initialized);
    }
}
