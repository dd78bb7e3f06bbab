package ro.bravatra.radio.impuls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        assertTrue(context instanceof ApplicationData);
        String uid = PrefUtils.getPrefValue(context, "eCoders_deviceUID_10.2");
        assertEquals("android-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), uid);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("collection enabled=true", "user id=" + uid), logged);
    }

    @Test
    public void deviceUidIsReadFromItsVersionKeyAndRebuiltWhenEmpty() {
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "android-kept");
        assertEquals("android-kept", new DeviceUtils().getDeviceUID(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "");
        DeviceUtils deviceUtils = new DeviceUtils();
        assertEquals("android-abc123", deviceUtils.getDeviceUID(context));
        assertEquals("android-abc123", PrefUtils.getPrefValue(context, "eCoders_deviceUID_10.2"));

        // the instance keeps what it computed first
        PrefUtils.setPrefValue(context, "eCoders_deviceUID_10.2", "android-other");
        assertEquals("android-abc123", deviceUtils.getDeviceUID(context));
    }

    @Test
    public void prefUtilsStoresValuesAndFallsBackToItsDefaults() {
        PrefUtils.setPrefValue(context, "name", "watch");
        PrefUtils.setPrefValue(context, "count", 7);
        PrefUtils.setPrefValue(context, "time", 1234L);
        PrefUtils.setPrefValue(context, "flag", true);
        assertEquals("watch", PrefUtils.getPrefValue(context, "name"));
        assertEquals(7, PrefUtils.getPrefValueInt(context, "count"));
        assertEquals(1234L, PrefUtils.getPrefValueLong(context, "time"));
        assertTrue(PrefUtils.getPrefValueBool(context, "flag"));

        assertEquals("", PrefUtils.getPrefValue(context, "missing"));
        assertEquals("fallback", PrefUtils.getPrefValue(context, "missing", "fallback"));
        assertEquals(5, PrefUtils.getPrefValueInt(context, "missing", 5));
        assertTrue(PrefUtils.getPrefValueBoolTrue(context, "missing"));
        assertEquals("fallback", PrefUtils.getPrefValue(null, "name", "fallback"));

        // a key of another type reads as the default, which is written back
        assertFalse(PrefUtils.getPrefValueBool(context, "name"));
        assertFalse(PrefUtils.getPrefValueBoolTrue(context, "name"));

        PrefUtils.setPrefValue(context, "alarm_1", "a");
        PrefUtils.setPrefValue(context, "alarm_1_backup", "b");
        assertEquals(List.of("alarm_1"), PrefUtils.getAllNot(context, "alarm_", "backup"));
        PrefUtils.removePrefValue(context, "alarm_1");
        assertEquals("", PrefUtils.getPrefValue(context, "alarm_1"));
    }
}
