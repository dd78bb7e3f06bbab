package lib.radio.core.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.services.MusicService;

/**
 * The app's own broadcasts and the command intent of the playback service. Commands always name
 * the service explicitly: the alarm service listens to the same action.
 */
public final class BroadcastUtils {

    public static final String SERVICE_ACTION_CMD = "ro.bravatra.radio.impuls.SERVICE_ACTION_CMD";
    public static final String EXTRA_COMMAND_NAME = "service_command_name";
    public static final String EXTRA_COMMAND_PARAM = "service_command_param";

    private BroadcastUtils() {
    }

    public static void sendBroadcast(Context context, String action) {
        sendBroadcast(context, action, null);
    }

    public static void sendBroadcast(Context context, String action, String senderTag) {
        try {
            if (context == null || action == null) {
                return;
            }
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            if (senderTag != null) {
                intent.putExtra("sender", senderTag);
            }
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Logger.error("BroadcastUtils", "sendBroadcast", e);
        }
    }

    // The playback service has its catalogue and no setup is owed.
    public static void sendMediaReady(Context context) {
        sendBroadcast(context, "ro.bravatra.radio.impuls.media.ready");
    }

    public static void sendServiceCommand(Context context, String command) {
        sendServiceCommand(context, command, null);
    }

    public static void sendServiceCommand(Context context, String command, String param) {
        try {
            if (context == null || command == null) {
                return;
            }
            Intent intent = new Intent(SERVICE_ACTION_CMD);
            intent.setComponent(new ComponentName(context, MusicService.class));
            intent.putExtra(EXTRA_COMMAND_NAME, command);
            intent.putExtra(EXTRA_COMMAND_PARAM, param);
            context.startService(intent);
        } catch (Throwable e) {
            Logger.error("BroadcastUtils", "sendServiceCommand", e);
        }
    }

    // The station or the settings were chosen anew: the screens that show the station redraw.
    public static void notifyUpdate(Context context) {
        sendBroadcast(context, "ro.bravatra.radio.impuls.fragment.update.station.single");
    }
}
