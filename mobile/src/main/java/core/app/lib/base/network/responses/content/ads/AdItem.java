package core.app.lib.base.network.responses.content.ads;

import java.io.Serializable;

/**
 * The root of the app's ads: one ad the server configured, shown on its own screen when
 * showInActivity is set.
 */
public class AdItem implements Serializable {

    public boolean active;
    public boolean showInActivity;
    public String imageUrl = "";

    public boolean isReady() {
        return active && imageUrl != null && !imageUrl.isEmpty();
    }

    // Marks the ad for loading again; the ad tasks fill it.
    public void reload() {
        active = false;
    }
}
