/*
 * Checks under Robolectric that starting the app stores a device UID, "android-" plus the secure
 * ANDROID_ID, under the key shown and logs two Crashlytics messages. It also checks that
 * DeviceUtils returns a stored UID, rebuilds an empty one from ANDROID_ID, and keeps its first
 * answer per instance.
 */
package ro.bravatra.radio.impuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDataTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void appStartTurnsCrashCollectionOnWithTheDeviceUidAsUserId() {
        // The context is the app's own Application subclass, so its start-up code has run before
        // these reads.
        assertTrue(context instanceof ApplicationData);
        String uid = PrefUtils.getPrefValue(context, "eCoders_deviceUID_10.2");
        assertEquals("android-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), uid);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            logged.add(item.msg);
        }
        // Exactly these two messages must appear under that tag, in this order: collection is
        // enabled first, then the user id is set.
        assertEquals(List.of("collection enabled=true", "user id=" + uid), logged);
    }

    @Test
    public void deviceUidIsReadFromItsVersionKeyAndRebuiltWhenEmpty() {
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "android-kept");
        assertEquals("android-kept", new DeviceUtils().getDeviceUID(context));

        // A new ANDROID_ID and an emptied stored value force a rebuild, which also writes
        // "android-abc123" back to the preference.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "");
        DeviceUtils deviceUtils = new DeviceUtils();
        assertEquals("android-abc123", deviceUtils.getDeviceUID(context));
        assertEquals("android-abc123", PrefUtils.getPrefValue(context, "eCoders_deviceUID_10.2"));

        // the instance keeps what it computed first
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "android-other");
        assertEquals("android-abc123", deviceUtils.getDeviceUID(context));
    }
}
