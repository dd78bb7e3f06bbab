package com.google.android.wearable.compat;

import android.app.Activity;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Stand-in for the ambient controller of the watch's system library (a part of the device, not
 * served): the members androidx.wear's AmbientModeSupport calls. This device never dims, so the
 * activity stays interactive and the callback is never called.
 */
public class WearableActivityController {

    private boolean ambientEnabled;

    public WearableActivityController(String tag, Activity activity, AmbientCallback callback) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public void setAmbientOffloadEnabled(boolean enabled) {
    }

    public void setAutoResumeEnabled(boolean enabled) {
    }

    public boolean isAmbient() {
        return false;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "ambientEnabled=" + ambientEnabled);
    }

    public abstract static class AmbientCallback {
        public void onEnterAmbient(Bundle ambientDetails) {
        }

        public void onUpdateAmbient() {
        }

        public void onExitAmbient() {
        }

        public void onInvalidateAmbientOffload() {
        }
    }
}
