package ro.bravatra.radio.unique.services;

import android.content.Context;
import android.content.Intent;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.utils.BroadcastUtils;
import ro.bravatra.radio.shared.listeners.DataListener;

/**
 * A content-update push: loads the first page of the lists that the screens show again from the
 * content server (the list under the screen's saved filter and the home screen's), then, once all
 * are in, tells those screens (their …fragment.update.… actions). When the push names an item (data
 * is its id), the list screens of that type are also told to show its details again
 * (…fragment.update.cache.details with the type and the id).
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
