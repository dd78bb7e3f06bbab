package ro.bravatra.radio.impuls;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The paired phone and Google Play services' data layer are a host: the tests hand the app the
 * clients that answer in their place. A shadow works on every thread, so the app's own sending
 * thread reaches these clients too.
 */
@Implements(Wearable.class)
public class ShadowWearable {

    static CapabilityClient capabilityClient;
    static MessageClient messageClient;

    @Implementation
    protected static CapabilityClient getCapabilityClient(Activity activity) {
        return capabilityClient;
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return capabilityClient;
    }

    @Implementation
    protected static MessageClient getMessageClient(Activity activity) {
        return messageClient;
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return messageClient;
    }
}
