/*
 * Handles messages from a paired wearable. On one fixed path it replies OK to the sender and opens
 * SplashActivity with auto-play on and ads off; messages on any other path are ignored.
 */
package ro.bravatra.radio.shared.listeners;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.unique.activities.radio.SplashActivity;

public class ListenerServiceFromWear extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/ro_bravatra_radio_impuls_wearapp")) {
            new String(messageEvent.getData());
            // Acknowledge the message back to the sending node
            Wearable.getMessageClient(this).sendMessage(messageEvent.getSourceNodeId(), "/ro_bravatra_radio_impuls_wearapp", "OK".getBytes());
            try {
                Context applicationContext = getApplicationContext();
                Intent intent = new Intent(applicationContext, SplashActivity.class);
                intent.putExtra("param_autoPlay", true);
                intent.putExtra("enableAds", false);
                // A service context has no task of its own, so NEW_TASK is required; adding
                // CLEAR_TASK clears any existing task, so the splash screen starts it fresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                applicationContext.startActivity(intent, null);
            } catch (Throwable throwable) {
                // A failed launch is only logged, and the OK reply has already been sent by this
                // point.
                Logger.error("ActivityUtils", "startSplashActivity", throwable);
            }
        }
    }
}
