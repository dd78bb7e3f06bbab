package ro.bravatra.radio.unique.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.App;

/**
 * Follows the car's media connection (Android Auto): the service then runs in auto mode.
 */
class CarConnectionReceiver extends BroadcastReceiver {

    CarConnectionReceiver(MusicService service) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            App.autoConnected = "media_connected".equals(intent.getStringExtra("media_connection_status"));
        } catch (Throwable e) {
            Logger.error("CarConnectionReceiver", "onReceive", e);
        }
    }
}
