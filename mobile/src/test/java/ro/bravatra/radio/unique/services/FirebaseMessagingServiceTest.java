/*
 * Robolectric tests that drive FirebaseMessagingService the way the push server would: each test
 * builds a RemoteMessage from a Bundle and passes it to onMessageReceived, or calls the static
 * registerGcm directly. The results are read back from three places: the lists the content server
 * keeps (through ContentApi), the broadcasts recorded by the application's shadow, and the
 * notifications held by the NotificationManager shadow. PlaybackState.pushEnabled, App.isPlaying
 * and App.isBroadcasting are static and outlive a single test, so resetState puts them back after
 * every test. The context and the content server come from ContentServerTest.
 */
package ro.bravatra.radio.unique.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.PlaybackState;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ContentServerTest;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.activities.radio.TestHost;

/**
 * The push server is a host here: each test builds the RemoteMessage and hands it to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest extends ContentServerTest {

    /**
     * Prefix of the screen-update broadcast actions; a list suffix is appended, so a
     * newStreamsChange push is expected to produce UPDATE + "stations.list".
     */
    private static final String UPDATE = "ro.bravatra.radio.impuls.fragment.update.";

    /**
     * Runs after every test because the fields are static; a test that leaves pushEnabled false
     * would make later registrations in the same process send an empty token.
     */
    @After
    public void resetState() {
        PlaybackState.pushEnabled = true;
        App.isPlaying = App.isBroadcasting = false;
    }

    /**
     * setupService goes through the service's creation lifecycle, so each call returns a fresh
     * instance with no messages seen yet.
     */
    private FirebaseMessagingService service() {
        return Robolectric.setupService(FirebaseMessagingService.class);
    }

    /** The push server's part: a message from this sender with these keys and values. */
    public static RemoteMessage message(String from, String... keyValues) {
        // The "from" key is what RemoteMessage reports as the sender, so a test's first argument
        // picks the topic or sender.
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // keyValues is read in pairs, so ("type", "1", "timeout", "60") becomes type=1 and
        // timeout=60; an odd count throws on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Any failure, including a list the server has not created yet, gives an empty array, so an
     * await condition keeps polling instead of throwing.
     */
    private JSONArray list(String name) {
        try {
            return ContentApi.getObject(context, "list/" + name).getJSONArray("Items");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * The recorded broadcasts accumulate over the whole test, so callers compare against a count
     * taken earlier rather than an absolute number.
     */
    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf((Application) context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Notification shown(int id) {
        // Posted work on the main looper runs first, so a notification the service posts
        // asynchronously is visible; the result is null when nothing was shown with that id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void theTokenGoesToTheServerAtMostOnceInFiveMinutesUnlessForcedAndEmptyWithPushOff() throws Exception {
        // FirebaseApp is initialised with minimal options before registerGcm is called, even
        // though getInstance is mocked below.
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                .setProjectId("radio-test").setApiKey("test-key").build());
        FirebaseMessaging messaging = mock(FirebaseMessaging.class);
        // getToken answers at once with a finished task holding "token-1", so no real Firebase
        // call is made.
        when(messaging.getToken()).thenReturn(Tasks.forResult("token-1"));
        try (MockedStatic<FirebaseMessaging> firebase = mockStatic(FirebaseMessaging.class)) {
            firebase.when(FirebaseMessaging::getInstance).thenReturn(messaging);
            // First unforced registration: the server's token list must grow to one entry holding
            // the mocked token.
            FirebaseMessagingService.registerGcm(context, false);
            TestHost.await(50, () -> list("tokens").length() == 1);
            assertEquals("token-1", list("tokens").getJSONObject(0).getString("Token"));

            FirebaseMessagingService.registerGcm(context, false);
            // Mockito's default verify means exactly one call so far, proving the second unforced
            // call did not fetch the token again.
            verify(messaging).getToken();

            // The forced call sends again despite the recent send, taking the list to two entries.
            FirebaseMessagingService.registerGcm(context, true);
            TestHost.await(50, () -> list("tokens").length() == 2);

            PlaybackState.pushEnabled = false;
            FirebaseMessagingService.registerGcm(context, true);
            TestHost.await(50, () -> list("tokens").length() == 3);
            // Index 0 is read, so the newest entry is expected first; with push turned off the
            // forced registration posts an empty token.
            assertEquals("", list("tokens").getJSONObject(0).getString("Token"));
        }
    }

    @Test
    public void eachContentUpdateReloadsItsContentAndTellsItsScreensOnceAUniqueId() throws Exception {
        App.isPlaying = App.isBroadcasting = true;
        // Each row pairs a push action with the list suffix of the update broadcast it must cause;
        // several actions share a target, such as newScheduleList, newScheduleDetails and
        // newScheduleCatchupDetails all mapping to schedule.list.
        String[][] updates = {
                {"newStreamsChange", "stations.list"}, {"newStationsChange", "stations.list"},
                {"newRadiosChange", "radios.list"}, {"newImagesChange", "images.list"},
                {"newTrackList", "tracks.list"}, {"newLiveNews", "tracks.list"}, {"newMessages", "messages.list"},
                {"newScheduleList", "schedule.list"}, {"newScheduleDetails", "schedule.list"},
                {"newScheduleCatchupDetails", "schedule.list"}, {"newPodcastList", "podcasts.list"},
                {"newPodcastDetails", "podcasts.home.list"}, {"newPodcastCatchupDetails", "podcasts.list"},
                {"newDjList", "djs.list"}, {"newDjDetails", "djs.list"}, {"newVideoList", "videos.list"},
                {"newVideoDetails", "videos.home.list"}, {"newNewsList", "news.hot.list"}, {"newNewsDetails", "news.skiphot.list"}};
        FirebaseMessagingService service = service();
        int n = 0;
        for (String[] update : updates) {
            String action = UPDATE + update[1];
            // Targets repeat across rows, so the wait is for exactly one more broadcast than
            // before this message.
            int before = broadcasts(action);
            // uniqueid u0, u1, u2 and so on differs per message so none is dropped as a repeat.
            service.onMessageReceived(message("/topics/1624_receiveUpdates", "uniqueid", "u" + n++, "action", update[0], "id", "1"));
            TestHost.await(50, () -> broadcasts(action) == before + 1);
        }
        // Across the 19 updates at least eight cache.details broadcasts are expected in total.
        assertTrue(broadcasts(UPDATE + "cache.details") >= 8);

        // A config change announces both a start and a finish broadcast; waiting on finish means
        // start has already been sent.
        service.onMessageReceived(message("/topics/ro_bravatra_radio_impuls", "uniqueid", "c1", "action", "newConfigsChange"));
        TestHost.await(50, () -> broadcasts("ro.bravatra.radio.impuls.config.update.finish") == 1);
        assertEquals(1, broadcasts("ro.bravatra.radio.impuls.config.update.start"));

        // The same uniqueid again is dropped.
        service.onMessageReceived(message("/topics/1624_receiveUpdates", "uniqueid", "c1", "action", "newConfigsChange"));
        // The main looper is given 500 ms so a wrongly accepted repeat would have time to
        // broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, broadcasts("ro.bravatra.radio.impuls.config.update.start"));
    }

    @Test
    public void eachNotificationTypeShowsInTheChosenLanguageWithItsId() {
        // Romanian is chosen, so titleRo and textRo are the ones expected on screen.
        PreferenceUtils.putString(context, "language_code", "ro");
        // Each pair is a message type and the notification id it must be shown under; type 0 is
        // included.
        int[][] types = {{1, 199801}, {2, 199813}, {5, 199804}, {6, 199805}, {10, 199803}, {20, 199802}, {30, 199808}, {100, 199807}, {0, 199809}};
        FirebaseMessagingService service = service();
        for (int[] type : types) {
            // Every message reuses uniqueid 42, and each is still expected to be shown.
            service.onMessageReceived(message("sender", "uniqueid", "42", "type", String.valueOf(type[0]), "timeout", "60",
                    "titleRo", "Titlu " + type[0], "titleEn", "Title", "textRo", "Text " + type[0], "textEn", "Text"));
            Notification notification = shown(type[1]);
            assertNotNull("type " + type[0], notification);
        }
        // For type 1 the title is a fixed localized text and the message's title moves into the
        // text line.
        assertEquals("Piesă preferată", shown(199801).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Titlu 1", shown(199801).extras.getString(Notification.EXTRA_TEXT));
        // Type 6 shows the message's own title and text unchanged.
        assertEquals("Titlu 6", shown(199805).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 6", shown(199805).extras.getString(Notification.EXTRA_TEXT));
        // Type 10 shows a fixed localized title and body and ignores the message's texts.
        assertEquals("Mesaj", shown(199803).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ai un mesaj nou în Radio Impuls 10.2.", shown(199803).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown(199801).actions.length);

        PreferenceUtils.putString(context, "language_code", "en");
        // With English chosen and no uniqueid, titleEn becomes the text of the type 2 notification
        // under a fixed English title.
        service.onMessageReceived(message("sender", "type", "2", "timeout", "60", "titleRo", "Emisiunea", "titleEn", "The show"));
        assertEquals("Favorite show", shown(199813).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The show", shown(199813).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anUpdateNoticeReachesOnlyTheVersionsItNames() {
        FirebaseMessagingService service = service();
        // The same version 150 is sent with "below" and then "above"; only the second is expected
        // to show.
        service.onMessageReceived(message("sender", "type", "0", "version", "150", "versionCompare", "below", "timeout", "60", "titleEn", "Update"));
        assertNull(shown(199809));
        service.onMessageReceived(message("sender", "type", "0", "version", "150", "versionCompare", "above", "timeout", "60", "titleEn", "Update"));
        assertNotNull(shown(199809));
    }

    @Test
    public void nothingShowsOutsideTheNotificationHoursOrWhenTurnedOff() {
        // The window is set to start two hours from now and end an hour later, so the current time
        // is outside it; at 22:30, for example, Calendar wraps to start 0 and end 1.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        PreferenceUtils.putInt(context, "interval_start_notifications_hour", later.get(Calendar.HOUR_OF_DAY));
        PreferenceUtils.putInt(context, "interval_start_notifications_minute", 0);
        later.add(Calendar.HOUR_OF_DAY, 1);
        PreferenceUtils.putInt(context, "interval_end_notifications_hour", later.get(Calendar.HOUR_OF_DAY));
        FirebaseMessagingService service = service();
        service.onMessageReceived(message("sender", "type", "100", "timeout", "60", "titleEn", "Hello"));
        assertNull(shown(199807));

        // Hours 0 to 23 let the time through, so only the turned-off contests setting can suppress
        // the type 6 notification.
        PreferenceUtils.putInt(context, "interval_start_notifications_hour", 0);
        PreferenceUtils.putInt(context, "interval_end_notifications_hour", 23);
        PreferenceUtils.putBoolean(context, "contests_notifications", false);
        service.onMessageReceived(message("sender", "type", "6", "timeout", "60", "titleEn", "Contest"));
        assertNull(shown(199805));
    }

    @Test
    public void theAutoplayChoiceStartsTheStationAndCode1000ResetsThePlayCounters() {
        PreferenceUtils.putBoolean(context, "songs_autoplay", true);
        // A nonzero play total is stored so the later reset to 0 is observable.
        PreferenceUtils.putLong(context, "plays_total_play", 500);
        FirebaseMessagingService service = service();
        service.onMessageReceived(message("sender", "type", "1", "timeout", "60", "titleEn", "Song"));
        // With autoplay on, a type 1 message is expected to start MusicService with the on-air
        // play command.
        Intent command = shadowOf((Application) context).getNextStartedService();
        assertEquals("ro.bravatra.radio.unique.services.MusicService", command.getComponent().getClassName());
        assertEquals("ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR", command.getStringExtra(BroadcastUtils.EXTRA_COMMAND_NAME));

        service.onMessageReceived(message("sender", "type", "1000"));
        // The default -1 separates a key reset to 0 from a key that was removed.
        assertEquals(0, PreferenceUtils.getLong(context, "plays_total_play", -1));
        assertFalse(PreferenceUtils.getBoolean(context, "news_autoplay"));
    }
}
