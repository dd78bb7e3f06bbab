package ro.bravatra.radio.unique.base.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.radio.app.core.navigation.Navigation;
import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ApplicationData;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;

/**
 * The base of the screens with the player: the play bar sits in R.id.playbarContainer and the
 * screens tell the base about player state changes.
 */
public abstract class BasePlayerActivity extends BaseActivity2 {

    /** The play bar fragment's class; it joins with the playback issue (area h). */
    protected static final String PLAYBAR_FRAGMENT = "ro.bravatra.radio.unique.fragments.mediabar.PlaybarFragment";

    /** Called with the player's (PlaybackStateCompat) state. */
    protected abstract void onStateChanged(int state);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Puts the play bar into its container, once; nothing while its class is not in the build. */
    protected void setupPlaybar() {
        try {
            if (findViewById(R.id.playbarContainer) == null) {
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            if (manager.findFragmentById(R.id.playbarContainer) != null) {
                return;
            }
            Fragment playbar = createFragment(PLAYBAR_FRAGMENT);
            if (playbar != null) {
                manager.beginTransaction().replace(R.id.playbarContainer, playbar).commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "setupPlaybar", e);
        }
    }

    /** A new fragment of the named class, or null when that class is not in the build. */
    protected Fragment createFragment(String className) {
        try {
            Class.forName(className, false, getClassLoader());
            return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "createFragment", e);
        }
        return null;
    }

    /** After setContentView: the screen's menu, the play bar and the home section. */
    protected void initViews() {
        try {
            loadMenu();
            setupPlaybar();
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
                openScreen(DrawerActivity.SCREEN_HOME, false);
            }
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "initViews", e);
        }
    }

    /** The screen's own menu (the drawer's in DrawerActivity). */
    protected void loadMenu() {
    }

    /** Brings the screen's menu up to date with the station and stream. */
    protected void refreshMenu() {
    }

    /**
     * Shows the section of the screen id in R.id.fragment_container; addToBackStack keeps the one
     * before it for back. A section whose class is not in the build shows nothing.
     */
    public void openScreen(int id, boolean addToBackStack) {
        try {
            String className = DrawerActivity.getScreenClass(id, Navigation.getMode(getApplicationContext()) == 10);
            Fragment fragment = className != null ? createFragment(className) : null;
            if (fragment == null || findViewById(R.id.fragment_container) == null) {
                return;
            }
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, String.valueOf(id));
            if (addToBackStack) {
                transaction.addToBackStack(String.valueOf(id));
            }
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "openScreen", e);
        }
    }

    /** Leaves the app: the last screen to close ends it. */
    public void exitApp() {
        try {
            App.keepAlive = false;
            ApplicationData.endApplication(this);
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "exitApp", e);
        }
    }
}
