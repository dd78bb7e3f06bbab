package ro.bravatra.radio.unique.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import core.app.shared.base.utils.NavigationHost;
import kit.radio.core.common.helpers.Logger;

/**
 * The base of every screen of the app. onCreate sets no content, so a screen may still request
 * window features after it. It holds the interstitial gate (navigationHost) and the title helpers,
 * and finishes when the app ends (the app.exit broadcast of ApplicationData.endApplication).
 */
public class BaseActivity extends AppCompatActivity {

    /** Set before onCreate by the screens that show the standard action bar with an up arrow. */
    public boolean standardScreen = false;
    /** True while the screen waits for a send or load it started. */
    public boolean loading = false;
    public boolean hasNavigationHost = true;
    public NavigationHost navigationHost;
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            } catch (Throwable e) {
                Logger.error("BaseActivity", "exitReceiver", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            navigationHost = new NavigationHost();
            // Asking for the action bar installs the window's decor, after which no window
            // feature can be requested: only the standard screens do it here.
            ActionBar actionBar = standardScreen ? getSupportActionBar() : null;
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            IntentFilter filter = new IntentFilter("ro.bravatra.radio.impuls.app.exit");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(exitReceiver, filter);
            }
        } catch (Throwable e) {
            Logger.error("BaseActivity", "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(exitReceiver);
        } catch (Throwable e) {
            Logger.error("BaseActivity", "onDestroy", e);
        }
        super.onDestroy();
    }

    public void setToolbarTitle(String title) {
        try {
            setTitle(title);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } catch (Throwable e) {
            Logger.error("BaseActivity", "setToolbarTitle", e);
        }
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    public void setScreenTitle(String title) {
        setToolbarTitle(title);
    }

    /** Full screen hides the status bar; otherwise it shows again. */
    public void updateLayout(boolean fullscreen) {
        try {
            if (fullscreen) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Throwable e) {
            Logger.error("BaseActivity", "updateLayout", e);
        }
    }
}
