/*
 * Keeps the current media session's metadata and playback state in protected fields and gives
 * subclasses play, pause, stop and browse commands. When the view is created, the fragment
 * registers itself with the host activity, cast to PlayerHost, and it unregisters in onDestroy.
 * onMediaServiceRegistered has to arrive first, because it sets mediaController and
 * transportControls, and the transport commands do nothing until then. The two change callbacks
 * drop repeated updates and pass real changes to the overridable hooks at the bottom. The
 * lifecycle and command methods catch Throwable and log it through Logger instead of letting it
 * propagate.
 */
package ro.bravatra.radio.unique.fragments.base;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import lib.radio.common.base.media.MediaListener;
import lib.radio.common.base.utils.CommonUtils;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import lib.radio.core.common.utils.BroadcastUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.player.MinimalPlayerActivity;
import ro.bravatra.radio.unique.contracts.player.PlayerHost;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class BaseMediaBrowserFragment extends Fragment implements MediaListener {

    /**
     * The subclass's simple name comes first, so a subclass named Foo logs under
     * "Foo-BaseMediaBrowserFragment".
     */
    protected final String logTag = getClass().getSimpleName() + "-BaseMediaBrowserFragment";

    /**
     * Set in onViewCreated; while it is null, onDestroy skips unregistering from the host.
     */
    protected AppCompatActivity activity = null;

    /**
     * True while playing, buffering or connecting; it and isPlaying are recomputed only from a
     * non-null state.
     */
    protected boolean isActive = false;
    protected boolean isPlaying = false;
    protected boolean isLive = true;
    protected boolean isOnAir = false;
    protected boolean isAdvertising = false;
    protected boolean isMinimalPlayer = false;
    protected MediaControllerCompat mediaController;
    protected MediaControllerCompat.TransportControls transportControls;
    protected PlaybackStateCompat playbackState;
    /**
     * Last accepted metadata; incoming metadata is compared with it to drop repeats.
     */
    private MediaMetadataCompat metadata;

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata, boolean isLive, boolean isOnAir, boolean isAdvertising) {
        try {
            this.isAdvertising = isAdvertising;
            this.isOnAir = isOnAir;

            if (this.isLive != isLive) {
                this.isLive = isLive;
            }
            // Kept apart from isSame so onMetadataUpdated still learns the content matched, for
            // example a repeated track whose image timestamp changed gives isSame false but passes
            // isTheSame true.
            boolean isSameMetadata = ActivityUtils.isSameMetadata(metadata, this.metadata);
            boolean isSame = isSameMetadata;
            if (isSame) {
                // Same metadata still counts as changed when its image was updated
                if (this.metadata == null) {
                    // With nothing stored yet, a match reported by ActivityUtils is ignored and
                    // the first metadata always goes through.
                    isSame = false;
                } else {
                    try {
                        // MediaMetadataCompat.getLong returns 0 for a missing key, so two entries
                        // that both lack the image timestamp compare as equal.
                        isSame = this.metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_UPDATED_IMAGE") == metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_UPDATED_IMAGE");
                    } catch (Throwable e) {
                        Logger.error("MetadataUtils", "isTheSame", e);
                        isSame = false;
                    }
                }
            }

            // Only a real change replaces the stored metadata and calls the hook.
            if (!isSame) {
                this.metadata = metadata;
                onMetadataUpdated(this.metadata, isSameMetadata);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onMetadataChanged", e);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        try {
            // The flags are taken again from the stored metadata, not from the state, so they can
            // overwrite the values the last onMetadataChanged set.
            this.isOnAir = ActivityUtils.isOnAir(this.metadata);
            this.isLive = ActivityUtils.isLive(this.metadata);
            this.isAdvertising = ActivityUtils.isAdvertising(this.metadata);

            // A state is accepted when it is the first one, is null, has a new state code, the
            // stream is live, or the position moved; a paused non-live item reported twice at
            // position 5000 is dropped the second time.
            if (this.playbackState == null || state == null || this.playbackState.getState() != state.getState() || this.isLive || this.playbackState.getPosition() != state.getPosition()) {
                this.playbackState = state;

                // A null state is still stored and forwarded, but isPlaying and isActive keep
                // their previous values.
                if (state != null) {
                    int playbackState = this.playbackState.getState();
                    this.isPlaying = (playbackState == PlaybackStateCompat.STATE_PLAYING);
                    this.isActive = (this.isPlaying || playbackState == PlaybackStateCompat.STATE_BUFFERING || playbackState == PlaybackStateCompat.STATE_CONNECTING);
                }
                onPlaybackStateUpdated(this.playbackState);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onPlaybackStateChanged", e);
        }
    }

    @Override
    public void onMediaServiceRegistered(MediaControllerCompat mediaController, boolean isFirstServiceRegistered, boolean isLive, boolean isOnAir, boolean isAdvertising) {
        try {
            this.mediaController = mediaController;
            if (this.mediaController != null) {
                this.transportControls = this.mediaController.getTransportControls();
                // The state is read straight from the controller, so onPlaybackStateUpdated is not
                // called during registration.
                this.playbackState = this.mediaController.getPlaybackState();
                if (this.playbackState != null) {
                    int playbackState = this.playbackState.getState();
                    this.isPlaying = (playbackState == PlaybackStateCompat.STATE_PLAYING);
                    this.isActive = (this.isPlaying || playbackState == PlaybackStateCompat.STATE_BUFFERING || playbackState == PlaybackStateCompat.STATE_CONNECTING);
                }
                MediaMetadataCompat metadata = this.mediaController.getMetadata();
                this.metadata = metadata;
                this.isLive = isLive;
                this.isAdvertising = isAdvertising;
                this.isOnAir = isOnAir;
                // Only the first registration fires onMetadataLoaded; later ones refresh the
                // fields quietly.
                if (isFirstServiceRegistered) {
                    onMetadataLoaded(metadata);
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onMediaServiceRegistered", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (this.activity != null)
                ((PlayerHost) this.activity).unregisterFragment(this);
        } catch (Throwable e) {
            Logger.error(logTag, "onDestroy", e);
        }

        try {
            // In its own try so a failed unregister cannot skip the framework's onDestroy.
            super.onDestroy();
        } catch (Throwable e) {
            Logger.error(logTag, "onDestroy", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // A host that is not a PlayerHost makes the cast below throw; the error is logged and
            // the fragment stays unregistered.
            this.activity = (AppCompatActivity) getActivity();
            if (this.activity != null) {
                if (this.activity instanceof MinimalPlayerActivity)
                    isMinimalPlayer = true;
                ((PlayerHost) this.activity).registerFragment(this);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "onViewCreated", e);
        }
    }

    public void pause() {
        try {
            if (transportControls != null)
                transportControls.pause();
        } catch (Throwable e) {
            Logger.error(logTag, "pauseMedia", e);
        }
    }

    public void play() {
        try {
            // A global online flag; when it is false, the user sees a dialog and no command is
            // sent.
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            if (transportControls != null) {
                // Each manual play path here (play, playMediaId, playOnAir) sets the adManual
                // preference to true just before it starts playback.
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.play();
            }
        } catch (Throwable e) {
            Logger.error(logTag, "playMedia", e);
        }
    }

    public void playGenre(long id, String command, String title) {
        try {
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            // An empty command sends nothing. A null command throws here and is logged.
            if (!command.isEmpty()) {
                // The service command parameter joins the id, the "__BY_GENRE__" marker and the
                // title via CommonUtils.buildId.
                String param = CommonUtils.buildId(String.valueOf(id), "__BY_GENRE__", title);
                BroadcastUtils.sendServiceCommand(getContext(), command, param);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "playMediaFromId", e);
        }
    }

    protected void playMediaId(String mediaId) {
        try {
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            if (transportControls != null) {
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.playFromMediaId(mediaId, null);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "playMedia", e);
        }
    }

    public void playOnAir() {
        try {
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            // When on air, the session is resumed through transportControls; otherwise the service
            // is asked by broadcast to start the on-air stream.
            if (isOnAir) {
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.play();
            } else {
                BroadcastUtils.sendServiceCommand(getContext(), "ro.bravatra.radio.impuls.SERVICE_PLAY_ONAIR", null);
            }
        } catch (Throwable e) {
            Logger.error(logTag, "playOnAirMedia", e);
        }
    }

    /**
     * Delegates to playGenre, so it shares the offline check and the "__BY_GENRE__" parameter
     * format.
     */
    public void updateProviderList(long providerId, String serviceAction, String providerItems) {
        playGenre(providerId, serviceAction, providerItems);
    }

    /**
     * The int id is widened to long for playGenre.
     */
    public void sendServiceUpdate(int id, String serviceAction, String title) {
        playGenre(id, serviceAction, title);
    }

    protected void showNoInternetDialog() {
        // Uses getActivity() rather than the activity field, so it does not depend on
        // onViewCreated having run.
        ActivityUtils.showMessage(getActivity(), getString(R.string.dialog_no_internet_text));
    }

    public void stop() {
        try {
            if (transportControls != null)
                transportControls.stop();
        } catch (Throwable e) {
            Logger.error(logTag, "stopMedia", e);
        }
    }

    /**
     * Called only on the first service registration.
     */
    protected void onMetadataLoaded(MediaMetadataCompat metadata) {
        // override this
    }

    /**
     * isTheSame is true when the content matched and only the image timestamp differed.
     */
    protected void onMetadataUpdated(MediaMetadataCompat metadata, boolean isTheSame) {
        // override this
    }

    /**
     * Also receives null states.
     */
    protected void onPlaybackStateUpdated(PlaybackStateCompat state) {
        // override this
    }
}
