package ro.bravatra.radio.unique.base.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.impuls.R;

/**
 * The base of the screens with the player: the play bar sits in R.id.playbarContainer and the
 * screens tell the base about player state changes.
 */
public abstract class BasePlayerActivity extends BaseActivity2 {

    /** The play bar fragment's class; it joins with the playback issue (area h). */
    protected static final String PLAYBAR_FRAGMENT = "ro.bravatra.radio.unique.fragments.mediabar.PlaybarFragment";

    /** Called with the player's (PlaybackStateCompat) state. */
    public abstract void onStateChanged(int state);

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
}
