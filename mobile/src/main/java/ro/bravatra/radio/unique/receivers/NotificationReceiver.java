/*
 * Handles the actions behind the app's notification buttons: closing a notification by id, turning
 * off one notification category, or removing one favourite track or show. Each unsubscribe action
 * cancels that category's notification and turns off its subscription, either a Firebase Messaging
 * topic or a backend subscription through ServiceHelper. It then stores false in the matching
 * preference, so the settings screen shows the same state. The two static createPendingIntent
 * helpers build the broadcast PendingIntents that target this receiver, and the second one carries
 * an id in the Notification_id extra. Errors inside each case are swallowed, and the outer catch
 * logs anything else.
 */
package ro.bravatra.radio.unique.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.helpers.ServiceHelper;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.listeners.ResultCallback;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class NotificationReceiver extends BroadcastReceiver {

    public final static int defaultNotificationId = 0;

    /**
     * Builds a broadcast PendingIntent aimed at this receiver. id is the request code, so calls
     * with the same action but different ids give distinct PendingIntents, while
     * FLAG_UPDATE_CURRENT updates the extras of an existing match.
     */
    public static PendingIntent createPendingIntent(Context context, String action, int id, String packageName) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
        intent.setAction(action);
        intent.setPackage(packageName);
        return PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The same, with the id that the action reads (the notification to close, or the favourite to
     * remove) in the Notification_id extra.
     */
    public static PendingIntent createPendingIntent(Context context, String action, int id, String packageName, int notificationId) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationReceiver.class);
        intent.setAction(action);
        intent.setPackage(packageName);
        intent.putExtra("ro.bravatra.radio.impuls.notification.Notification_id", notificationId);
        // The request code id and the notificationId extra may differ; onReceive reads only the
        // extra.
        return PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                switch (action) {
                    case "ro.bravatra.radio.impuls.notification.NOTIFICATION_CANCEL":
                        // -1 marks a missing extra, and then nothing is cancelled.
                        int id = intent.getIntExtra("ro.bravatra.radio.impuls.notification.Notification_id", -1);
                        if (id != -1) {
                            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(id);
                            }
                        }
                        // Every case returns, so at most one action runs per broadcast, and
                        // unknown actions are ignored.
                        return;
                    // The general category covers two notifications, 199809 and 199807, so both
                    // are cancelled. The "global" Firebase topic is dropped as well.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.general":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199809);
                            notificationManager.cancel(199807);
                            //Unsubscribe user global (all)
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                            PreferenceUtils.setBoolean(context, "general_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Messages is the only category besides general that uses a Firebase topic
                    // rather than ServiceHelper.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.messages":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199803);
                            //Unsubscribe user from Topic
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("messages");
                            PreferenceUtils.setBoolean(context, "messages_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Live news, contests, podcasts, news, favourite songs and favourite shows
                    // turn off a named backend subscription through ServiceHelper.setSubscribed
                    // instead of a Firebase topic.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.live.news":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199804);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("liveNews", false);
                            PreferenceUtils.setBoolean(context, "liveNews_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.live.contests":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199805);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("contests", false);
                            PreferenceUtils.setBoolean(context, "contests_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Each case cancels one fixed notification id paired with its category, for
                    // example 199802 for podcasts.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.podcasts":
                        try {
                            NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                            notificationManager.cancel(199802);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("podcasts", false);
                            PreferenceUtils.setBoolean(context, "podcasts_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.news":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199808);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("news", false);
                            PreferenceUtils.setBoolean(context, "news_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Turns off every favourite-song notification. The song removal action below
                    // cancels the same notification, 199801.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.song":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199801);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("favorites", false);
                            PreferenceUtils.setBoolean(context, "favorites_tracks_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Turns off every favourite-show notification. The show removal action below
                    // cancels the same notification, 199813.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.show":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199813);
                            //Unsubscribe user from Backend Topic
                            ServiceHelper.setSubscribed("shows", false);
                            PreferenceUtils.setBoolean(context, "favorites_shows_notifications", false);
                        } catch (Throwable e) {
                        }
                        return;
                    // Unlike the unsubscribe.song case, this removes a single track and leaves the
                    // favourites subscription on. The track id comes from the Notification_id
                    // extra and is -1 if that extra is missing.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.song.remove":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199801);
                            //Remove the track from favorites
                            ActivityUtils.removeFavoriteTrack(null, context, intent.getIntExtra("ro.bravatra.radio.impuls.notification.Notification_id", -1),
                                    new ResultCallback() {
                                        @Override
                                        public void onError(final Throwable e, final boolean isCached) {
                                            // If the request fails, a dialog is shown using the
                                            // receiver's context.
                                            ActivityUtils.showDialog(context, context.getString(R.string.remove_fav_service_title), context.getString(R.string.remove_fav_service_text), false, false);
                                        }

                                        @Override
                                        public void onSuccess(final Object response, final boolean isCached) {
                                            // The response is cast to Boolean, and false is
                                            // treated the same as an error, so the same dialog
                                            // appears.
                                            final Boolean resp = ((Boolean) response);
                                            if (!resp) {
                                                ActivityUtils.showDialog(context, context.getString(R.string.remove_fav_service_title), context.getString(R.string.remove_fav_service_text), false, false);
                                            }
                                        }
                                    });
                        } catch (Throwable e) {
                        }
                        return;
                    // Works like the track removal above, but for a show, cancelling notification
                    // 199813 and passing the show id from the same extra.
                    case "ro.bravatra.radio.impuls.notification.unsubscribe.show.remove":
                        try {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(199813);
                            //Remove the show from favorites
                            ActivityUtils.removeFavoriteShow(null, context, intent.getIntExtra("ro.bravatra.radio.impuls.notification.Notification_id", -1),
                                    new ResultCallback() {
                                        @Override
                                        public void onError(final Throwable e, final boolean isCached) {
                                            // Same failure dialog as for tracks.
                                            ActivityUtils.showDialog(context, context.getString(R.string.remove_fav_service_title), context.getString(R.string.remove_fav_service_text), false, false);
                                        }

                                        @Override
                                        public void onSuccess(final Object response, final boolean isCached) {
                                            // A false response shows the same dialog as onError.
                                            final Boolean resp = ((Boolean) response);
                                            if (!resp) {
                                                ActivityUtils.showDialog(context, context.getString(R.string.remove_fav_service_title), context.getString(R.string.remove_fav_service_text), false, false);
                                            }
                                        }
                                    });
                        } catch (Throwable e) {
                        }
                        return;
                }
            }
        } catch (Throwable e) {
            // Only failures outside the inner try blocks reach this log, such as a missing id when
            // cancelling a notification.
            Logger.error("NotificationReceiver", "onReceive", e);
        }
    }
}
