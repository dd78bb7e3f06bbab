/*
 * Application subclass that, at process start, turns on Crashlytics crash collection and tags
 * every later report with the device UID that DeviceUtils loads or creates.
 */
package ro.bravatra.radio.impuls;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ApplicationData extends Application {

    private static final String TAG = "ApplicationData";

    public ApplicationData() {
        super();
        //---
        LogUtils.logDebug(TAG, "constructor");
    }

    /**
     * Runs before any activity starts, so Crashlytics is set up before other code can record
     * errors.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //---
        LogUtils.logDebug(TAG, "onCreate");
        //---
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        //---
        crashlytics.setCrashlyticsCollectionEnabled(true);
        //---
        crashlytics.setUserId(new DeviceUtils().getDeviceUID(getApplicationContext()));
    }

}
