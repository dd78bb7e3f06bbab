package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which is not served: the members the two apps call. There is
 * no report server, so what the apps hand in is written to the Android log under the tag
 * "FirebaseCrashlytics".
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled=" + enabled);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "user id=" + identifier);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.e(TAG, "recorded", throwable);
        }
    }

    public void log(String message) {
        if (collectionEnabled) {
            Log.e(TAG, message);
        }
    }

    public void sendUnsentReports() {
        Log.i(TAG, "send unsent reports");
    }
}
