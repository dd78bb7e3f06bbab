package com.google.android.wearable;

/**
 * Stand-in for the watch's system library "com.google.android.wearable" (a part of the device, not
 * served): androidx.wear asks it for its version.
 */
public final class WearableSharedLib {

    private WearableSharedLib() {
    }

    public static int version() {
        return 1;
    }
}
