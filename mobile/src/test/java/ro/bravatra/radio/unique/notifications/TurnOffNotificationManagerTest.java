package ro.bravatra.radio.unique.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Set;

import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The sleep-timer notification: the countdown, its two buttons (the system hands their intents to
 * the manifest receiver), and the app's end at zero.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnOffNotificationManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void reset() {
        new TurnOffNotificationManager(context).stopNotification();
        App.exitRequested = false;
    }

    private String text() {
        Notification shown = notifications.getNotification(199806);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** What the system does with a tap on the notification's button. */
    private void tap(int button) {
        Intent intent = shadowOf(notifications.getNotification(199806).actions[button].actionIntent).getSavedIntent();
        new TurnOffNotificationManager().onReceive(context, intent);
    }

    @Test
    public void countsDownTakesExtraTimeAndCancels() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new TurnOffNotificationManager(context).startNotification(3);
        assertEquals("The radio stops in (minutes): 3", text());
        // the sleep timer's thread waits for the next minute once its first tick has counted down to 2
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        TestHost.await(() -> timer.getState() == Thread.State.TIMED_WAITING);

        tap(1);
        assertEquals("The radio stops in (minutes): 7", text());

        tap(0);
        assertNull(notifications.getNotification(199806));
        assertFalse(App.exitRequested);
    }
}
