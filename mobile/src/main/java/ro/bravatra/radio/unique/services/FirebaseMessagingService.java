/*
 * Receives Firebase Cloud Messaging callbacks and turns them into server registrations, data
 * reloads and notifications. New tokens are sent to the server through RegisterTokenTask, and
 * deleted messages cause an empty token to be sent. Data messages from the app's push topic or the
 * fixed update topic are de-duplicated by "uniqueid" and passed through postAction, which posts a
 * PushActionRunnable to serviceHandler. Other data messages are switched on "type" to post
 * notification runnables or reset play counters. registerGcm is a static, time-throttled way to
 * re-register, and handleAction is a static table that maps action strings to load tasks or
 * delayed runnables on mainHandler; each of these entry points catches Throwable and only logs it.
 */
package ro.bravatra.radio.unique.services;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.utils.NotificationSettings;
import app.radio.shared.core.tasks.config.ConfigLoadTask;
import app.radio.shared.core.tasks.config.StreamsLoadTask;
import lib.radio.app.core.tasks.load.LoadMessagesTask;
import lib.radio.app.core.tasks.load.LoadRadiosTask;
import lib.radio.core.common.network.loaders.TracksLoader;
import app.radio.shared.core.tasks.remote.AdLoadTask;
import app.radio.shared.core.tasks.remote.RegisterTokenTask;
import app.radio.shared.core.tasks.remote.StreamAdLoadTask;
import app.radio.shared.core.utils.AppVersionInfo;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;

/**
 * Extending the library service lets the platform deliver onMessageReceived, onNewToken and
 * onDeletedMessages here; each override takes the application context from the service.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public final static int NO_ACTION = 0;
    /**
     * Created once per service instance in the constructor; postAction and onMessageReceived post
     * their runnables to it rather than running them inline.
     */
    private final ServiceHandler serviceHandler;
    /**
     * Static and built with the no-argument Handler constructor, so it binds to the Looper of the
     * thread that initializes the class; handleAction schedules its 100 ms delayed update
     * runnables on it.
     */
    private final static Handler mainHandler = new Handler();

    public FirebaseMessagingService() {
        super();
        serviceHandler = new ServiceHandler(this);
    }

    //region GCM Methods

    private static void sendTokenToServer(Context context, String token) {
        try {
            // Any failure while building or starting the task is logged here and not rethrown, so
            // token callers go on as if the send had been started.
            new RegisterTokenTask(context, token).execute();
        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "NewTokenReceived", ex);
        }
    }

    private static void registerDevice(Context context) {
        try {
            // Checking getApps first means FirebaseMessaging.getInstance() is never reached
            // without an initialized FirebaseApp; in that case, or when push is disabled, an empty
            // token is registered instead of a real one.
            if (FirebaseApp.getApps(context).isEmpty() || !PlaybackState.pushEnabled) {
                sendTokenToServer(context, "");
            } else {
                // The token arrives asynchronously and reaches the server only through the success
                // listener; no failure listener is attached, so a failed fetch sends nothing.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> forwardToken(context, token));
            }
        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "RegisterGCM(newToken)", ex);
        }
    }

    /**
     * This is synchronized on the class so concurrent callers cannot both pass the time check and
     * register twice. force skips both the online check and the five-minute limit.
     */
    public static synchronized void registerGcm(Context context, boolean force) {
        try {
            // When offline and not forced, nothing is written, so the stored time stays as it was
            // and the next online call can still register.
            if (force || AppUtils.isOnline(context)) {
                Calendar cal = Calendar.getInstance();

                if (force) {
                    // A forced call always registers and resets the five-minute window to start
                    // now.
                    PreferenceUtils.putLong(context, "cacheGCMData", cal.getTimeInMillis());
                    registerDevice(context);
                } else {
                    // The default of -1, like any stored value of 0 or less, is treated as never
                    // registered and goes to the else branch, which stores the current time and
                    // registers.
                    long cacheGCMData = PreferenceUtils.getLong(context, "cacheGCMData", -1);
                    if (cacheGCMData > 0) {

                        // Moving the calendar back five minutes turns the check into "stored time
                        // is at least five minutes old". For example, stored 10:00 and now 10:03
                        // gives 9:58, which is earlier, so nothing happens; now 10:06 gives 10:01,
                        // which passes.
                        cal.add(Calendar.MINUTE, -5);

                        if (cal.getTimeInMillis() >= cacheGCMData) {
                            cal.getTimeInMillis();
                            // Adding the five minutes back restores the current time before it is
                            // stored, so the next window starts from this registration and not
                            // from five minutes earlier.
                            cal.add(Calendar.MINUTE, 5);
                            PreferenceUtils.putLong(context, "cacheGCMData", cal.getTimeInMillis());
                            registerDevice(context);
                        }
                    } else {
                        PreferenceUtils.putLong(context, "cacheGCMData", cal.getTimeInMillis());
                        registerDevice(context);
                    }
                }
            }
        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "RegisterGCM()", ex);
        }
    }

    //endregion

    private void postAction(Context context, final Map<String, String> data) {
        try {
            // A missing action becomes an empty string so the equalsIgnoreCase calls below cannot
            // throw on null.
            String action = data.get("action");
            if (action == null) action = "";


            // When offline, the method returns without posting anything, so this update is not
            // queued or retried here. Because onMessageReceived stores the unique id before
            // calling this method, a later delivery with the same id is dropped.
            if (!AppUtils.isOnline(context)) {
                if (action.equalsIgnoreCase("newImagesChange")) {
                }
                else if (action.equalsIgnoreCase("newConfigsChange")) {
                }
                else if (action.equalsIgnoreCase("newTrackList")) {
                }

                return;
            }

            // The runnable gets the service, the action and the whole data map, and runs later on
            // serviceHandler, not on the calling thread.
            serviceHandler.post(new PushActionRunnable(this, action, data));


        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "checkAction", ex);
        }
    }

    /**
     * Dispatches an update action to the matching load task or delayed runnable. Wearable,
     * podcast, playing and broadcasting state decide between markTrackListStale and a track list
     * load.
     */
    public static void handleAction(Context context, String action, String data) {
        try {
            // Only isWearable and isPodcast are used from these locals; the branches below read
            // App.isPlaying, App.isBroadcasting and App.isInBackground() again at the point of
            // use.
            boolean isWearable = AppUtils.isAutoMode(context);
            boolean isPodcast = AppUtils.isPodcastMode(context);
            boolean isPlaying = App.isPlaying;
            boolean isBroadcasting = App.isBroadcasting;
            App.isInBackground();

            // Switching on a null action throws NullPointerException, which the catch below logs.
            // Unknown actions match no case and do nothing.
            switch (action) {
                case "newStreamsChange":
                case "newStationsChange":
                    // Stream changes and station changes both lead to the same stream reload, with
                    // true passed as the second argument.
                    new StreamsLoadTask(context, true).execute();
                    break;

                case "newRadiosChange":
                    new LoadRadiosTask(context).execute();
                    break;

                case "newConfigsChange":
                    // The start broadcast goes out before the config load task is even started, so
                    // receivers hear of the update before any new config can arrive.
                    BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.config.update.start");
                    new ConfigLoadTask(context, true).execute();
                    break;

                case "newImagesChange": {
                    // In podcast mode, image changes cause no track work at all.
                    if (isPodcast) break;

                    // Wearables call markTrackListStale when not playing and otherwise load with
                    // false. Elsewhere this action calls it only when in the background and not
                    // broadcasting, and otherwise loads with true, unlike newTrackList below,
                    // which loads with false.
                    if (isWearable) {
                        if (!App.isPlaying) AppUtils.markTrackListStale(context);
                        else new TracksLoader(context, false).execute();
                    }
                    else if (!App.isBroadcasting && App.isInBackground())
                        AppUtils.markTrackListStale(context);
                    else
                        new TracksLoader(context, true).execute();

                    break;
                }

                case "newTrackList":
                case "newLiveNews": {
                    // In podcast mode, track list and live news updates are also ignored.
                    if (isPodcast) break;

                    if (isWearable) {
                        if (!App.isPlaying) AppUtils.markTrackListStale(context);
                        else new TracksLoader(context, false).execute();
                    }
                    else {
                        // In the background, markTrackListStale runs if either broadcasting or
                        // playing is off; a load is needed only when both are on or the app is in
                        // the foreground.
                        if (App.isInBackground() && (!App.isBroadcasting || !App.isPlaying)) {
                            AppUtils.markTrackListStale(context);
                        } else {
                            new TracksLoader(context, false).execute();
                        }
                    }

                    break;
                }

                case "newMessages": {
                    new LoadMessagesTask(context, true).execute();
                    break;
                }

                // Badge actions are accepted but do nothing, so they do not count as unknown
                // actions.
                case "newBadgeList":
                case "newBadgeDetails":
                    break;

                case "newAdsList": {
                    // An ads list change reloads stream ads and regular ads, in that order, as two
                    // separate tasks.
                    new StreamAdLoadTask(context).execute();
                    new AdLoadTask(context, null, false).execute();
                    break;
                }

                case "newStreamAd": {
                    new StreamAdLoadTask(context).execute();
                    break;
                }

                case "newAd": {
                    new AdLoadTask(context, null, false).execute();
                    break;
                }

                case "newInstantStreamAd": {
                    // The instant variants differ from newStreamAd and newAd only by passing true
                    // to their tasks.
                    new StreamAdLoadTask(context, true).execute();
                    break;
                }

                case "newInstantAd": {
                    new AdLoadTask(context, null, true).execute();
                    break;
                }

                case "newScheduleList":
                case "newScheduleDetails":
                case "newScheduleCatchupDetails":
                    // The raw data string is handed to the runnable, which runs after a 100 ms
                    // delay on mainHandler; the four cases below follow the same pattern for
                    // podcasts, DJs, videos and news.
                    mainHandler.postDelayed(new ScheduleUpdateRunnable(data, context), 100);
                    break;


                case "newPodcastList":
                case "newPodcastDetails":
                case "newPodcastCatchupDetails":
                    mainHandler.postDelayed(new PodcastUpdateRunnable(data, context), 100);
                    break;


                case "newDjList":
                case "newDjDetails":
                    mainHandler.postDelayed(new DjUpdateRunnable(data, context), 100);
                    break;

                case "newVideoList":
                case "newVideoDetails":
                    mainHandler.postDelayed(new VideoUpdateRunnable(data, context), 100);
                    break;

                case "newNewsList":
                case "newNewsDetails":
                    mainHandler.postDelayed(new NewsUpdateRunnable(data, context), 100);
                    break;
            }

        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "checkAction", ex);
        }
    }

    /**
     * Package-private bridge that the success listener in registerDevice calls with the fetched
     * token.
     */
    static void forwardToken(Context context, String token) {
        sendTokenToServer(context, token);
    }

    @Override
    public void onDeletedMessages() {
        try {
            // When messages have been deleted, an empty token is registered with the server
            // instead of the current one.
            new RegisterTokenTask(getApplicationContext(), "").execute();
        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "onDeletedMessages", ex);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // The sender is read before the branch below but is only checked for null inside the
            // data branch.
            String from = message.getFrom();

            // When getNotification() is non-null, any data in the message is ignored.
            if (message.getNotification() != null) {
                message.getNotification().getBody(); //not handled

            } else if (message.getData().size() > 0) {
                Map<String, String> data;

                data = message.getData();

                String uniqueId = data.get("uniqueid");
                // A missing uniqueid becomes an empty string, which skips the duplicate check
                // below.
                if (uniqueId == null) uniqueId = "";

                String uniqueTopic = AppUtils.getPushTopic();

                // A null sender drops the message, but only after the notification branch above has been
                // passed.
                if (from == null) return;

                // Only the app's own push topic or the fixed update topic is treated as an update
                // action; any other sender, including a non-topic sender, goes on to the type
                // switch.
                if (from.equalsIgnoreCase("/topics/" + uniqueTopic) || from.equalsIgnoreCase("/topics/1624_receiveUpdates")) {
                    // The duplicate check compares only with the single id stored last. Ids "a",
                    // "a" drop the second; ids "a", "", "a" let the third through, because the
                    // empty id overwrites the stored "a".
                    if (!uniqueId.isEmpty()) {
                        String lastUniqueId = PreferenceUtils.getString(getApplicationContext(), "uniqueNotificationID", null);
                        if (uniqueId.equalsIgnoreCase(lastUniqueId))
                            return;
                    }

                    // The id is stored before postAction runs, so the message counts as seen even
                    // if postAction later returns early while offline.
                    PreferenceUtils.putString(getApplicationContext(), "uniqueNotificationID", uniqueId);
                    postAction(getApplicationContext(), data);

                    // Topic messages end here and never reach the type switch below.
                    return;
                }


                // Used by the app-update case for the installed version code and by the message
                // case for its text.
                AppVersionInfo appVersionInfo = new AppVersionInfo();

                String image = data.get("imageUrl");
                String imageBig = data.get("bigImageUrl");

                String type = data.get("type");
                // A missing type becomes an empty string, which matches no case, so the message is
                // ignored.
                if (type == null) type = "";

                switch (type) {
                    case "0": //app update
                        String appVersion = data.get("version");
                        // The notification starts as allowed; an empty or missing version, or a
                        // version of 0 or less, leaves it allowed.
                        boolean sendNotify = true;

                        if (appVersion == null)
                            appVersion = "";

                        if (!appVersion.isEmpty()) {
                            // A non-numeric version throws NumberFormatException, which the outer
                            // catch logs, and the message is dropped.
                            int versionNumber = Integer.parseInt(appVersion);

                            if (versionNumber > 0) {
                                int installedVersion = appVersionInfo.getVersionCode(getApplicationContext());

                                // Without versionCompare, the notification shows only when the
                                // installed version equals the one sent. For example, version 50
                                // with 48 installed gives false.
                                sendNotify = installedVersion == versionNumber;

                                String versionCompare = data.get("versionCompare");
                                if (versionCompare == null)
                                    versionCompare = "";

                                // A non-empty versionCompare replaces the equality rule. "below"
                                // shows when installed is at most the version sent, and "above"
                                // when it is at least that version; any other value always shows.
                                // With 50 sent and 48 installed, "below" shows and "above" does
                                // not.
                                if (!versionCompare.isEmpty()) {
                                    sendNotify = true;

                                    if (versionCompare.equalsIgnoreCase("below")) {
                                        if (installedVersion > versionNumber) {
                                            sendNotify = false;
                                        }
                                    } else if (versionCompare.equalsIgnoreCase("above")) {
                                        if (installedVersion < versionNumber) {
                                            sendNotify = false;
                                        }
                                    }
                                }
                            }
                        }

                        String running = data.get("running");
                        // A present "running" value other than "false" ends this case with no
                        // notification, unless it is "true" while App.isBroadcasting is set; in
                        // that case handling goes on to the playing check.
                        if (running != null && !running.isEmpty() && !running.equalsIgnoreCase("false")
                                && (!running.equalsIgnoreCase("true") || !App.isBroadcasting)) {
                            running.toString();
                            break;
                        }

                        String playing = data.get("playing");
                        if (playing == null) playing = "";
                        // "playing" follows the same rule as running but only clears sendNotify,
                        // so the break below is still reached normally.
                        if (!playing.isEmpty() && !playing.equalsIgnoreCase("false")) {
                            if (!playing.equalsIgnoreCase("true") || !App.isBroadcasting)
                                sendNotify = false;
                        }

                        if (sendNotify) {
                            // The timeout is parsed only when a notification will be posted; a
                            // missing or non-numeric value throws and the outer catch logs it.
                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new UpdateNotificationRunnable(this, data, timeout));
                        }
                        break;

                    case "5": //news
                        // Autoplay starts playback even when live news notifications are turned
                        // off; the enable check below only controls the notification.
                        if (PreferenceUtils.getBoolean(getApplicationContext(), "news_autoplay")) {
                            AppUtils.startPlayback(getApplicationContext());
                        }

                        if (NotificationSettings.liveNewsEnabled(getApplicationContext())) {
                            String title;
                            String text;

                            // Only the language "ro" picks the Romanian text key and title
                            // resource; any other language uses the English ones.
                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                text = data.get("titleRo");
                                title = getString(R.string.gcm_live_news_title_ro);
                            } else {
                                text = data.get("titleEn");
                                title = getString(R.string.gcm_live_news_title_en);
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new LiveNewsNotificationRunnable(this, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "1": //song
                        // As with news, the song autoplay preference is applied before and apart
                        // from the song notification setting.
                        if (PreferenceUtils.getBoolean(getApplicationContext(), "songs_autoplay")) {
                            AppUtils.startPlayback(getApplicationContext());
                        }

                        if (NotificationSettings.songsEnabled(getApplicationContext())) {
                            String title;
                            String text;

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                text = data.get("titleRo");
                                title = getString(R.string.gcm_song_title_ro);
                            } else {
                                text = data.get("titleEn");
                                title = getString(R.string.gcm_song_title_en);
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new SongNotificationRunnable(this, uniqueId, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "2": //show
                        // Shows follow the same autoplay-then-notify order as songs and news.
                        if (PreferenceUtils.getBoolean(getApplicationContext(), "shows_autoplay")) {
                            AppUtils.startPlayback(getApplicationContext());
                        }

                        if (NotificationSettings.showsEnabled(getApplicationContext())) {
                            String title;
                            String text;

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                text = data.get("titleRo");
                                title = getString(R.string.gcm_show_title_ro);
                            } else {
                                text = data.get("titleEn");
                                title = getString(R.string.gcm_show_title_en);
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new ShowNotificationRunnable(this, uniqueId, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "6": //contest
                        if (PreferenceUtils.getBoolean(getApplicationContext(), "contests_autoplay")) {
                            AppUtils.startPlayback(getApplicationContext());
                        }

                        if (NotificationSettings.contestsEnabled(getApplicationContext())) {
                            String title;
                            String text;

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                // Contests take both title and text from the data map, not from
                                // string resources.
                                text = data.get("textRo");
                                title = data.get("titleRo");
                            } else {
                                text = data.get("textEn");
                                title = data.get("titleEn");
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new ContestNotificationRunnable(this, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "10": //message
                        if (NotificationSettings.messagesEnabled(getApplicationContext())) {
                            String title;
                            // The message text comes from appVersionInfo, not from the push data,
                            // and only the title depends on the language.
                            String text = appVersionInfo.getMessageText(getApplicationContext());

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro"))
                                title = getString(R.string.gcm_message_title_ro);
                            else
                                title = getString(R.string.gcm_message_title_en);

                            int timeout = Integer.parseInt(data.get("timeout"));
                            // This runnable receives text before title, unlike the other
                            // notification runnables.
                            serviceHandler.post(new MessageNotificationRunnable(this, text, title, image, imageBig, timeout));
                        }
                        break;

                    case "20":
                        // Types 20 and 30 each have their own enable setting and otherwise match
                        // contests: title and text come from the data map in the chosen language.
                        if (NotificationSettings.type20Enabled(getApplicationContext())) {
                            String title;
                            String text;

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                text = data.get("textRo");
                                title = data.get("titleRo");
                            } else {
                                text = data.get("textEn");
                                title = data.get("titleEn");
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new Type20NotificationRunnable(this, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "30":
                        if (NotificationSettings.type30Enabled(getApplicationContext())) {
                            String title;
                            String text;

                            if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                                text = data.get("textRo");
                                title = data.get("titleRo");

                            } else {
                                text = data.get("textEn");
                                title = data.get("titleEn");
                            }

                            int timeout = Integer.parseInt(data.get("timeout"));
                            serviceHandler.post(new Type30NotificationRunnable(this, title, text, image, imageBig, timeout));
                        }
                        break;

                    case "100":
                        // Type 100 has no enable setting, so it is posted whenever it arrives and
                        // the timeout parses.
                        String title;
                        String text;

                        if (NotificationSettings.getLanguage(getApplicationContext()).equalsIgnoreCase("ro")) {
                            text = data.get("textRo");
                            title = data.get("titleRo");

                        } else {
                            text = data.get("textEn");
                            title = data.get("titleEn");
                        }

                        int timeout = Integer.parseInt(data.get("timeout"));
                        serviceHandler.post(new Type100NotificationRunnable(this, title, text, image, imageBig, timeout));
                        break;

                    case "1000": //reset play counters
                        // Both play counters are set to 0 directly, and no notification is posted.
                        PreferenceUtils.putLong(getApplicationContext(), "plays_total_play", 0);
                        PreferenceUtils.putLong(getApplicationContext(), "plays_maximum_play", 0);
                        break;
                }

            }

        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "onMessageReceived", ex);
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        try {
            // Each refreshed token is sent straight to the server; unlike registerGcm, this path
            // has no time limit and no online check.
            sendTokenToServer(getApplicationContext(), refreshedToken);
        } catch (Throwable ex) {
            Logger.error("FirebaseMessagingService", "onNewToken", ex);
        }
    }

    /**
     * Handler type used for serviceHandler; the runnables from postAction and onMessageReceived
     * are posted through it.
     */
    private static class ServiceHandler extends WeakHandler<FirebaseMessagingService> {
        ServiceHandler(FirebaseMessagingService service) { }
    }
}
