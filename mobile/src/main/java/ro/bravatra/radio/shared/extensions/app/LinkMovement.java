package ro.bravatra.radio.shared.extensions.app;

import android.text.method.LinkMovementMethod;

/**
 * The movement method that makes the links in the ad texts tappable; one shared instance.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static synchronized LinkMovement getInstance() {
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }
}
