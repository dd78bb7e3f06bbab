package ro.bravatra.radio.unique.utils;

import android.app.Service;
import android.content.Context;

/**
 * The service a player plays for: the player works in its context.
 */
public class ServiceHost {

    private final Service service;

    public ServiceHost(Service service) {
        this.service = service;
    }

    public Context getContext() {
        return service.getApplicationContext();
    }
}
