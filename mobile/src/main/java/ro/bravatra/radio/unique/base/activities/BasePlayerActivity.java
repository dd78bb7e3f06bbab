package ro.bravatra.radio.unique.base.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import base.radio.app.core.navigation.Navigation;
import common.radio.app.base.listeners.BackPressListener;
import java.util.ArrayList;

import kit.radio.core.common.helpers.Logger;
import lib.radio.common.base.media.MediaListener;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.ApplicationData;
import ro.bravatra.radio.unique.activities.base.DrawerActivity;
import ro.bravatra.radio.unique.contracts.player.PlayerHost;
import ro.bravatra.radio.unique.fragments.mediabar.PlaybarFragment;
import ro.bravatra.radio.unique.services.MusicService;
import ro.bravatra.radio.unique.utils.ActivityUtils;

/**
 * The base of the screens with the player: the play bar sits in R.id.playbarContainer and the
 * screens tell the base about player state changes.
 */
public abstract class BasePlayerActivity extends BaseActivity2 implements PlayerHost {

    /** Called with the player's (PlaybackStateCompat) state. */
    protected abstract void onStateChanged(int state);

    private final ArrayList<MediaListener> mediaListeners = new ArrayList<>();
    private MediaControllerCompat mediaController;
    private boolean serviceBound = false;

    /** The player's session events, handed to every registered fragment. */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            try {
                for (MediaListener listener : new ArrayList<>(mediaListeners)) {
                    listener.onMetadataChanged(metadata, ActivityUtils.isLive(metadata), ActivityUtils.isOnAir(metadata), ActivityUtils.isAdvertising(metadata));
                }
            } catch (Throwable e) {
                Logger.error("BasePlayerActivity", "onMetadataChanged", e);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            try {
                for (MediaListener listener : new ArrayList<>(mediaListeners)) {
                    listener.onPlaybackStateChanged(state);
                }
                if (state != null) {
                    onStateChanged(state.getState());
                }
                openFullPlayer();
            } catch (Throwable e) {
                Logger.error("BasePlayerActivity", "onPlaybackStateChanged", e);
            }
        }
    };

    /** The player service: its media session becomes this screen's controller. */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                MusicService musicService = ((MusicService.LocalBinder) service).getService();
                mediaController = new MediaControllerCompat(BasePlayerActivity.this, musicService.getSessionToken());
                mediaController.registerCallback(controllerCallback);
                MediaControllerCompat.setMediaController(BasePlayerActivity.this, mediaController);
                for (MediaListener listener : new ArrayList<>(mediaListeners)) {
                    notifyRegistered(listener);
                }
            } catch (Throwable e) {
                Logger.error("BasePlayerActivity", "onServiceConnected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaController = null;
        }
    };

    /** FullDetailsActivity (the Cast notification's target) asks with "fullDetails" for the full player. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFullPlayer();
    }

    /** Expands the play bar into the full player once it shows, when the intent asks for it. */
    private void openFullPlayer() {
        SlidingUpPanelLayout panel = findViewById(R.id.slidingUpMediaPanelLayout);
        if (getIntent().getBooleanExtra("fullDetails", false) && panel != null
                && panel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            getIntent().removeExtra("fullDetails");
            panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            serviceBound = bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "onStart", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mediaController != null) {
                mediaController.unregisterCallback(controllerCallback);
                mediaController = null;
            }
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "onStop", e);
        }
    }

    @Override
    public void registerFragment(MediaListener fragment) {
        try {
            if (!mediaListeners.contains(fragment)) {
                mediaListeners.add(fragment);
            }
            if (mediaController != null) {
                notifyRegistered(fragment);
            }
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "registerFragment", e);
        }
    }

    @Override
    public void unregisterFragment(MediaListener fragment) {
        mediaListeners.remove(fragment);
    }

    private void notifyRegistered(MediaListener listener) {
        MediaMetadataCompat metadata = mediaController.getMetadata();
        listener.onMediaServiceRegistered(mediaController, true, ActivityUtils.isLive(metadata), ActivityUtils.isOnAir(metadata), ActivityUtils.isAdvertising(metadata));
    }

    /** Puts the play bar into its container, once. */
    protected void setupPlaybar() {
        try {
            if (findViewById(R.id.playbarContainer) == null) {
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            if (manager.findFragmentById(R.id.playbarContainer) != null) {
                return;
            }
            manager.beginTransaction().replace(R.id.playbarContainer, new PlaybarFragment()).commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "setupPlaybar", e);
        }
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
     * before it for back. An unknown id shows nothing.
     */
    public void openScreen(int id, boolean addToBackStack) {
        try {
            Class<? extends Fragment> screen = DrawerActivity.getScreenClass(id, Navigation.getMode(getApplicationContext()) == Navigation.MODE_MINIMAL);
            if (screen == null || findViewById(R.id.fragment_container) == null) {
                return;
            }
            removeSectionParts();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, screen, null, String.valueOf(id));
            if (addToBackStack) {
                transaction.addToBackStack(String.valueOf(id));
            }
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "openScreen", e);
        }
    }

    /** Back asks the screen's parts first (the settings apply what changed); true when one used up the key. */
    protected boolean askSectionParts() {
        try {
            for (Fragment part : getSupportFragmentManager().getFragments()) {
                if (part instanceof BackPressListener && ((BackPressListener) part).onBackPressed()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "askSectionParts", e);
        }
        return false;
    }

    /**
     * The fragments that the shown section placed in the activity's fragment manager (in a
     * container of its own view: the alarm form, the settings) leave with it when the section changes.
     */
    protected void removeSectionParts() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            Fragment section = manager.findFragmentById(R.id.fragment_container);
            if (section == null || section.getView() == null) {
                return;
            }
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment part : manager.getFragments()) {
                if (part != section && section.getView().findViewById(part.getId()) != null) {
                    transaction.remove(part);
                }
            }
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.error("BasePlayerActivity", "removeSectionParts", e);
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
