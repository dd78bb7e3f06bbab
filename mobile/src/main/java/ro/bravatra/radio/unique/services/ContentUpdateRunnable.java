package ro.bravatra.radio.unique.services;

import android.content.Context;
import android.content.Intent;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A content-update push: loads the first page of the list that the list screen shows again from the
 * content server (under the screen's saved filter), then, once it is in, tells the screens (their
 * …fragment.update.… actions); the home screen's strips load their own lists on that. When the
 * push names an item (data is its id), the list screens of that type are also told to show its
 * details again (…fragment.update.cache.details with the type and the id).
 */
abstract class ContentUpdateRunnable implements Runnable {

    final String data;
    final Context context;

    ContentUpdateRunnable(String data, Context context) {
        this.data = data;
        this.context = context.getApplicationContext();
    }

    /** Starts the loads, each of which calls the listener when done; returns how many it started. */
    abstract int load(DataListener<Object> listener);

    /** The type of the list screens (the start of their class names). */
    abstract String getType();

    /** The update actions of the screens that show the list. */
    abstract String[] getActions();

    @Override
    public void run() {
        try {
            int[] left = new int[1];
            left[0] = load((items, changed) -> {
                if (--left[0] == 0) {
                    sendUpdates();
                }
            });
            if (left[0] == 0) {
                sendUpdates();
            }
        } catch (Throwable e) {
            Logger.error("ContentUpdateRunnable", "run", e);
        }
    }

    private void sendUpdates() {
        try {
            for (String action : getActions()) {
                BroadcastUtils.sendBroadcast(context, "ro.bravatra.radio.impuls.fragment.update." + action);
            }
            if (data != null && data.matches("\\d+")) {
                Intent intent = new Intent("ro.bravatra.radio.impuls.fragment.update.cache.details");
                intent.setPackage(context.getPackageName());
                intent.putExtra("ro.bravatra.radio.impuls.fragment.update.type", getType());
                intent.putExtra("ro.bravatra.radio.impuls.fragment.update.ID", Long.parseLong(data));
                context.sendBroadcast(intent);
            }
        } catch (Throwable e) {
            Logger.error("ContentUpdateRunnable", "sendUpdates", e);
        }
    }
}
