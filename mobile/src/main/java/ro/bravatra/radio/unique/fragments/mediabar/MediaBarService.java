/*
 * Binds the fragment to MusicService between onStart and onStop, and keeps the current item's
 * metadata together with flags derived from it. When the service connects, or when metadata is
 * loaded or updated, updateItemFlags recomputes isRadio, isLiveStream, isCatchup and
 * favoritesDisabled before the abstract updateComponents or updateImageComponents runs. Playback
 * state changes call updateComponents(true). Metadata changes call it with false, or call
 * updateImageComponents when only the image changed. The fragment also subscribes to a
 * config-finish broadcast and a radio-image broadcast.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import kit.radio.core.common.helpers.Logger;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.unique.fragments.base.BaseCompatFragment;
import ro.bravatra.radio.unique.services.MusicService;

public abstract class MediaBarService extends BaseCompatFragment {
  protected final String serviceLogTag = getClass().getSimpleName() + "-MediaBarService";

  private boolean connected = false;
  private boolean bound = false;

  protected MediaMetadataCompat metadata = null;
  protected MusicService musicService = null;
  protected boolean isViewBound = false;
  protected boolean isRadio = false;
  protected boolean isLiveStream = false;
  protected boolean isCatchup = false;
  protected boolean favoritesDisabled = false;
  protected int queueMode = 0;

  /** The item's kind, read from the current metadata and the service's queue. */
  private void updateItemFlags() {
    try {
      // isRadio stays false while no service is bound, which is why the flags are computed again
      // in onServiceConnected.
      isRadio = musicService != null && musicService.isRadio();
      // only a live item outside the station's queue is a live stream; the station's track has its heart
      isLiveStream = !isRadio && metadata != null && ActivityUtils.isLive(metadata);
      // getLong returns 0 for an absent key, so an item without a catchup id is not a catchup.
      isCatchup = metadata != null && metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_CATCHUP_ID") > 0;
      // Favorites are off when no item is loaded or when this flag equals exactly 1. Any other
      // value, including an absent key (0), leaves them on.
      favoritesDisabled = metadata == null || metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE") == 1;
    } catch (Throwable ex) {
      Logger.error(serviceLogTag, "updateItemFlags", ex);
    }
  }

  /** The service is bound and an item is loaded. */
  public boolean isPlayerReady() {
    // Both references must be set. Neither is cleared by a disconnect in the code shown.
    return musicService != null && metadata != null;
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        // The service is stored and the flags are recomputed before onServiceReady, because
        // isRadio depends on the service and subclasses may read the flags.
        musicService = ((MusicService.LocalBinder) service).getService();
        connected = true;
        updateItemFlags();

        onServiceReady();
      } catch (Throwable ex) {
        Logger.error(MediaBarService.this.serviceLogTag, "onServiceConnected", ex);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only connected is reset here. bound stays true, so onStop still unbinds the registered
      // connection.
      connected = false;
    }
  };

  @Override
  protected IntentFilter createIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ro.bravatra.radio.impuls.config.update.finish");
    intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.radio.image");
    return intentFilter;
  }

  public abstract void onServiceReady();

  public @Override
  void onStart() {
    try {
      super.onStart();

      Intent intent = new Intent(activity,MusicService.class);
      // BIND_AUTO_CREATE starts the service if needed. bound keeps bindService's result, so onStop
      // unbinds only a connection that was accepted.
      bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

      if(AppUtils.shouldRefresh(getContext())) {
        AppUtils.refresh(getContext(), -100L, false);
      }
    } catch (Throwable ex) {
      Logger.error(serviceLogTag,"onStart",ex);
    }
  }

  public @Override
  void onStop() {
    try {
      super.onStop();

      // Unbinding a connection that is not registered throws IllegalArgumentException, so it is
      // done only while bound, connected yet or not.
      if(bound) {
        activity.unbindService(serviceConnection);
        bound = false;
        connected = false;
      }
    } catch (Throwable ex) {
      Logger.error(serviceLogTag,"onStop",ex);
    }
  }

  @Override
  protected void onMetadataLoaded(MediaMetadataCompat metadata) {
    try {
      // The field is set first because updateItemFlags reads this.metadata, not the argument.
      this.metadata = metadata;
      updateItemFlags();
      updateComponents(false);
    } catch (Throwable ex) {
      Logger.error(serviceLogTag,"onMediaServiceRegisteredBase",ex);
    }
  }

  public @Override void onMetadataUpdated(MediaMetadataCompat metadata, boolean imageOnly) {
    try {
      this.metadata = metadata;
      updateItemFlags();
      // Image-only updates skip the full redraw of text and controls.
      if(imageOnly) {
        updateImageComponents();
      }else{
        updateComponents(false);
      }
    } catch (Throwable ex) {
      Logger.error(serviceLogTag,"onMetadataChangedBase",ex);
    }
  }

  @Override
  protected void onPlaybackStateUpdated(PlaybackStateCompat playbackState) {
    try {
      // true tells subclasses the update comes from a playback state change.
      updateComponents(true);
    } catch (Throwable ex) {
      Logger.error(serviceLogTag,"onPlaybackStateChangedBase",ex);
    }
  }

  public abstract void updateComponents(boolean fromPlaybackState);

  public abstract void updateImageComponents();
}
