/*
 * Tests the action buttons on notifications posted by the push service. push() delivers a built
 * message to a real FirebaseMessagingService and returns the posted notification. tap() finds a
 * button by the end of its intent action and hands the saved intent to a NotificationReceiver, as
 * the system would. The tests then read the test content server's lists and the notification
 * manager to see the server change, the stored choice and the closed notification.
 */
package ro.bravatra.radio.unique.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.radio.app.core.helpers.DeviceInfo;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import ro.bravatra.radio.unique.services.FirebaseMessagingService;
import ro.bravatra.radio.unique.services.FirebaseMessagingServiceTest;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The actions of the notifications that the push service shows, taken from the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest extends ContentServerTest {

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Idling the main looper lets the service post its notification before it is read. Type "5" is
     * read back under id 199804 and other types under 199801.
     */
    private Notification push(String type, String uniqueId) {
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(FirebaseMessagingServiceTest.message("sender",
                "type", type, "uniqueid", uniqueId, "timeout", "60", "titleEn", "Title"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager()).getNotification(type.equals("5") ? 199804 : 199801);
    }

    /**
     * The receiver is called directly with the PendingIntent's saved intent. A button that does
     * not exist fails with an AssertionError naming the suffix.
     */
    private void tap(Notification notification, String actionEnd) {
        for (Notification.Action action : notification.actions) {
            String name = shadowOf(action.actionIntent).getSavedIntent().getAction();
            if (name.endsWith(actionEnd)) {
                new NotificationReceiver().onReceive(context, shadowOf(action.actionIntent).getSavedIntent());
                return;
            }
        }
        throw new AssertionError("no action " + actionEnd);
    }

    /**
     * Reads the "Items" array from the JSON object the content server returns for the path.
     */
    private JSONArray items(String path) throws Exception {
        return ContentApi.getObject(context, path).getJSONArray("Items");
    }

    @Test
    public void unsubscribingACategoryTellsTheServerStoresTheChoiceAndClosesTheNotification() throws Exception {
        Notification liveNews = push("5", "7");
        tap(liveNews, "unsubscribe.live.news");
        // The receiver reaches the server asynchronously, so the test polls. A request that throws
        // counts as not yet done.
        TestHost.await(() -> {
            try {
                return items("list/subscriptions").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject subscription = items("list/subscriptions").getJSONObject(0);
        assertEquals("liveNews", subscription.getString("Topic"));
        assertFalse(subscription.getBoolean("Subscribed"));
        // getBooleanOrTrue reads true when nothing is stored, so reading false proves the receiver
        // wrote the choice.
        assertFalse(PreferenceUtils.getBooleanOrTrue(context, "liveNews_notifications"));
        assertNull(shadowOf(manager()).getNotification(199804));
    }

    @Test
    public void removingTheFavouriteSongTakesItOffTheServerAndCancelClosesTheNotification() throws Exception {
        // Track 302 is added as a favourite for this device first, so the remove button has a
        // server entry to delete. The count of one confirms it is there.
        String device = new DeviceInfo().getDeviceId(context);
        ContentApi.post(context, "favorites/tracks/add", new JSONObject().put("DeviceID", device).put("ID", 302));
        String favorites = "favorites/tracks?DeviceID=" + device;
        assertEquals(1, items(favorites).length());

        tap(push("1", "302"), "unsubscribe.song.remove");
        TestHost.await(() -> {
            try {
                return items(favorites).length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(shadowOf(manager()).getNotification(199801));

        // A different unique id gives a new notification. Its cancel button removes it without any
        // server call being checked.
        Notification song = push("1", "3");
        assertNotNull(song);
        tap(song, "NOTIFICATION_CANCEL");
        assertNull(shadowOf(manager()).getNotification(199801));
    }
}
