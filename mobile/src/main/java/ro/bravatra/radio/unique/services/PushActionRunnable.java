package ro.bravatra.radio.unique.services;

import java.util.Map;

import kit.radio.core.common.helpers.Logger;

/**
 * Carries out a content-update push on the service's handler: the action, with the id of the
 * item it names (data key "id", when there is one).
 */
class PushActionRunnable implements Runnable {

    private final FirebaseMessagingService service;
    private final String action;
    private final Map<String, String> data;

    PushActionRunnable(FirebaseMessagingService service, String action, Map<String, String> data) {
        this.service = service;
        this.action = action;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            FirebaseMessagingService.handleAction(service.getApplicationContext(), action, data.get("id"));
        } catch (Throwable e) {
            Logger.error("PushActionRunnable", "run", e);
        }
    }
}
