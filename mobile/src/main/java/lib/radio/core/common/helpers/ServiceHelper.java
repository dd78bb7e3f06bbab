package lib.radio.core.common.helpers;

import android.content.Context;

import kit.radio.core.common.helpers.Logger;
import lib.radio.core.common.utils.BroadcastUtils;

/**
 * Commands to the playback service from receivers and notifications.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void sendAction(Context context, String command, String param) {
        BroadcastUtils.sendServiceCommand(context, command, param);
    }

    /**
     * Sends the push token to the server again (force: at once): FirebaseMessagingService.registerGcm,
     * reached by name as long as the push service is not in the build, and skipped without it.
     */
    public static void registerGcm(Context context, boolean force) {
        try {
            Class.forName("ro.bravatra.radio.unique.services.FirebaseMessagingService")
                    .getMethod("registerGcm", Context.class, boolean.class).invoke(null, context, force);
        } catch (ClassNotFoundException e) {
            // the push service is not in this build
        } catch (Throwable e) {
            Logger.error("ServiceHelper", "registerGcm", e);
        }
    }
}
