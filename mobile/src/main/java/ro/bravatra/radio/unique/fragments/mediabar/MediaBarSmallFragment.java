/*
 * Renders a compact media bar with artist and track text, a cover image and a set of play, pause,
 * stop and loading controls, all driven by the metadata and flags kept by MediaBarService.
 * bindFragmentView looks up the views, hides every control and wires the clicks. updateComponents
 * then sets the controls from the playback state and the text and image from the metadata.
 * updateImageComponents and the radio-image broadcast refresh only the image. lastImageKey
 * prevents reloading an image whose URL has not changed. With no metadata, the bar shows the
 * station's title and subtitle and, when allowed, a radio drawable.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import kit.radio.core.common.helpers.Logger;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class MediaBarSmallFragment extends MediaBarService {
    protected final String smallBarLogTag = getClass().getSimpleName()+"-MediaBarSmallFragment";

    private RSTextView artistNameView;
    private RSTextView trackNameView;
    private AppCompatImageView songImage;
    private View stopMediaImageView;
    private View pauseMediaImageView;
    private View stopMediaView;
    private View pauseMediaView;
    private View stopLoadView;
    private View pauseLoadView;
    private View playMediaView;

    /**
     * Both are set in bindFragmentView from a single dimension resource, so images load square.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Starts empty so that the first image update always loads. It is compared with the next URL
     * ignoring case.
     */
    private String lastImageKey = "";

    /**
     * No work is needed here; the bar redraws through updateComponents and the broadcasts.
     */
    public @Override void onServiceReady() {}

    /**
     * Maps the playback state onto the controls. No state, an error, and any state not handled
     * below show only the play view. Playing and loading show pause views for on-demand items and
     * stop views for live or advertising playback, which matches what the click listener does in
     * each case.
     */
    private void updateMediaBarButtons() {
        try {
            if (this.playbackState == null) {
                this.playMediaView.setVisibility(View.VISIBLE);

                this.stopMediaView.setVisibility(View.GONE);
                this.pauseMediaView.setVisibility(View.GONE);
                this.stopLoadView.setVisibility(View.GONE);
                this.stopMediaImageView.setVisibility(View.GONE);
                this.pauseMediaImageView.setVisibility(View.GONE);
                this.pauseLoadView.setVisibility(View.GONE);

                return;
            }

            int state = this.playbackState.getState();

            if (state == PlaybackStateCompat.STATE_ERROR) {
                this.playMediaView.setVisibility(View.VISIBLE);

                this.stopMediaView.setVisibility(View.GONE);
                this.pauseMediaView.setVisibility(View.GONE);
                this.stopLoadView.setVisibility(View.GONE);
                this.stopMediaImageView.setVisibility(View.GONE);
                this.pauseMediaImageView.setVisibility(View.GONE);
                this.pauseLoadView.setVisibility(View.GONE);
                return;
            } else if (state == PlaybackStateCompat.STATE_PLAYING) {
                this.playMediaView.setVisibility(View.GONE);
                this.pauseLoadView.setVisibility(View.GONE);
                this.stopLoadView.setVisibility(View.GONE);

                // Example: a playing live stream shows stopMedia and stopMediaImage, and the pause
                // pair is hidden.
                if (!isLive && !isAdvertising) {
                    this.stopMediaView.setVisibility(View.GONE);
                    this.stopMediaImageView.setVisibility(View.GONE);

                    this.pauseMediaView.setVisibility(View.VISIBLE);
                    this.pauseMediaImageView.setVisibility(View.VISIBLE);
                } else {
                    this.stopMediaView.setVisibility(View.VISIBLE);
                    this.stopMediaImageView.setVisibility(View.VISIBLE);

                    this.pauseMediaView.setVisibility(View.GONE);
                    this.pauseMediaImageView.setVisibility(View.GONE);
                }

                return;
            } else if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                playMediaView.setVisibility(View.GONE);
                this.stopMediaView.setVisibility(View.GONE);
                this.pauseMediaView.setVisibility(View.GONE);

                // While loading, the matching media image stays visible beside the loading view.
                // For example, a buffering on-demand item shows pauseLoad together with
                // pauseMediaImage.
                if (!isLive && !isAdvertising) {
                    this.stopLoadView.setVisibility(View.GONE);
                    this.stopMediaImageView.setVisibility(View.GONE);

                    this.pauseLoadView.setVisibility(View.VISIBLE);
                    this.pauseMediaImageView.setVisibility(View.VISIBLE);
                } else {
                    this.pauseLoadView.setVisibility(View.GONE);
                    this.pauseMediaImageView.setVisibility(View.GONE);

                    this.stopLoadView.setVisibility(View.VISIBLE);
                    this.stopMediaImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Covers paused, stopped, none and every other state not listed above.
                this.playMediaView.setVisibility(View.VISIBLE);

                this.stopMediaView.setVisibility(View.GONE);
                this.pauseMediaView.setVisibility(View.GONE);
                this.stopLoadView.setVisibility(View.GONE);
                this.stopMediaImageView.setVisibility(View.GONE);
                this.pauseMediaImageView.setVisibility(View.GONE);
                this.pauseLoadView.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"updateMediaBarButtons",ex);
        }
    }

    /**
     * Chooses the image the same way updateMediaBarInfo does, but leaves the text alone. It uses
     * the play image while active and the stop image otherwise. With no metadata, it uses the
     * radio drawable when showRadioImage allows it; if not, it keeps the unknown drawable and an
     * empty URL.
     */
    private void updateMediaBarImage() {
        try {
            int defaultTrackResourceImg = R.drawable.unknown;
            String imageUrl = "";

            if(this.metadata != null) {
                // A missing default-resource key yields 0 here.
                defaultTrackResourceImg = (int)this.metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");
                boolean active = this.isActive;
                if(active) {
                    imageUrl = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                }else{
                    imageUrl = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_STOP");
                }
            }else if(ActivityUtils.showRadioImage()){
                imageUrl = null;
                defaultTrackResourceImg = R.drawable.radio_large;
            }

            // Reloads only when the URL differs ignoring case; for example, "a.jpg" followed by
            // "A.JPG" is skipped. A null URL never equals the stored key, so as long as the URL
            // stays null the image reloads on every call.
            if(this.songImage != null && (this.lastImageKey == null || this.lastImageKey.isEmpty() || !this.lastImageKey.equalsIgnoreCase(imageUrl)) ) {
                this.lastImageKey = imageUrl;
                ActivityUtils.loadImage(getContext(), this.songImage, this.imageHeight, this.imageWidth, imageUrl, defaultTrackResourceImg);
            }
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"updateMediaBarImage",ex);
        }
    }

    /**
     * Picks the texts by state. Active and playing uses the on-play title and subtitle, active but
     * not playing uses the on-buffering ones, and inactive uses the on-stop ones. The image
     * follows only active (play image) or not (stop image). With no metadata, the station's title
     * and subtitle are used instead.
     */
    private void updateMediaBarInfo() {
        try {
            String artistName = "";
            String trackName = "";
            String imageUrl = "";
            int defaultTrackResourceImg = R.drawable.unknown;
            boolean active;

            if(this.metadata != null) {
                defaultTrackResourceImg = (int)this.metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");
                active = this.isActive;
                if(active) {
                    boolean playing = this.isPlaying;
                    if(playing) {
                        trackName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_PLAY");
                        artistName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_PLAY");
                    }else{
                        trackName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_BUFFERING");
                        artistName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_BUFFERING");
                    }
                    imageUrl = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                }else {
                    trackName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_STOP");
                    artistName = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_STOP");
                    imageUrl = this.metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_STOP");
                }
            }else{
                trackName = ActivityUtils.getRadioTitle();
                artistName = ActivityUtils.getRadioSubtitle(getContext());
                if(ActivityUtils.showRadioImage()){
                    imageUrl = null;
                    defaultTrackResourceImg = R.drawable.radio_large;
                }
            }

            // An empty text hides its view instead of leaving a blank line.
            if(!artistName.isEmpty()) {
                this.artistNameView.setText(artistName);
                this.artistNameView.setVisibility(View.VISIBLE);
            }else{
                this.artistNameView.setVisibility(View.GONE);
            }

            if(!trackName.isEmpty()) {
                this.trackNameView.setText(trackName);
                this.trackNameView.setVisibility(View.VISIBLE);
            }else{
                this.trackNameView.setVisibility(View.GONE);
            }

            // Uses the same URL check as updateMediaBarImage, so redrawing the text with an
            // unchanged image does not reload it.
            if(this.songImage != null && (this.lastImageKey == null || this.lastImageKey.isEmpty() || !this.lastImageKey.equalsIgnoreCase(imageUrl)) ) {
                this.lastImageKey = imageUrl;
                ActivityUtils.loadImage(getContext(), this.songImage, this.imageHeight, this.imageWidth, imageUrl, defaultTrackResourceImg);
            }
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"updateMediaBarInfo",ex);
        }
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        try {
            if(intent == null) return;

            String action = intent.getAction();
            // Intents with no action, or an empty one, return before the parent handler sees them.
            if(action == null || action.isEmpty()) return;

            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.radio.image":
                    updateMediaBarImage();
                    break;

                case "ro.bravatra.radio.impuls.config.update.finish":
                    // After a config update, the text is redrawn only during live playback.
                    if(this.isLive)
                        updateMediaBarInfo();
                    break;
            }
        }catch (Throwable ex) {
            Logger.error(smallBarLogTag,"onReceiveBroadcast",ex);
        }
    }

    /**
     * Redraws the text and image, then the controls, without the isViewBound check that
     * updateComponents makes.
     */
    public @Override void onDataChanged() {
        try {
            updateMediaBarInfo();
            updateMediaBarButtons();
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"refreshDataByTimestamp",ex);
        }
    }

    /**
     * Both updates are skipped while isViewBound is false, so no view field is read before it is
     * set.
     */
    public @Override void updateComponents(boolean fromPlaybackState) {
        try {
            if(!this.isViewBound) {
                return;
            }
            updateMediaBarButtons();
            updateMediaBarInfo();
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"updateComponents",ex);
        }
    }

    public @Override void updateImageComponents() {
        try {
            if(!this.isViewBound) {
                return;
            }
            updateMediaBarImage();
        }catch (Throwable ex) {
            Logger.error(smallBarLogTag,"updateImageComponents",ex);
        }
    }


    public void bindFragmentView(View view, Context context) {
        try {
            this.artistNameView = view.findViewById(R.id.artistName);
            this.trackNameView = view.findViewById(R.id.trackName);

            this.songImage = view.findViewById(R.id.songImage);

            this.stopMediaImageView = view.findViewById(R.id.stopMediaImage);
            this.pauseMediaImageView = view.findViewById(R.id.pauseMediaImage);
            this.stopLoadView = view.findViewById(R.id.stopLoad);
            this.pauseLoadView = view.findViewById(R.id.pauseLoad);
            this.stopMediaView = view.findViewById(R.id.stopMedia);
            this.pauseMediaView = view.findViewById(R.id.pauseMedia);
            this.playMediaView = view.findViewById(R.id.playMedia);

            // Every control starts hidden, play included, and stays hidden until
            // updateMediaBarButtons first runs.
            this.stopMediaImageView.setVisibility(View.GONE);
            this.pauseMediaImageView.setVisibility(View.GONE);
            this.stopLoadView.setVisibility(View.GONE);
            this.pauseLoadView.setVisibility(View.GONE);
            this.stopMediaView.setVisibility(View.GONE);
            this.pauseMediaView.setVisibility(View.GONE);
            this.playMediaView.setVisibility(View.GONE);

            // Play clicks go to a PlayMediaClickListener that receives this fragment.
            PlayMediaClickListener playListener = new PlayMediaClickListener(this);

            // live or advertising playback can only be stopped, not paused
            View.OnClickListener stopOrPauseListener = clickedView -> {

                if (!isLive && !isAdvertising) {
                    this.pause();
                } else {
                    this.stop();
                }

            };

            this.playMediaView.setOnClickListener(playListener);
            // All stop, pause and loading views share stopOrPauseListener. The action is decided at
            // click time from isLive and isAdvertising, not from which view was clicked.
            this.stopMediaView.setOnClickListener(stopOrPauseListener);
            this.pauseMediaView.setOnClickListener(stopOrPauseListener);
            this.stopLoadView.setOnClickListener(stopOrPauseListener);
            this.pauseLoadView.setOnClickListener(stopOrPauseListener);

            this.lastDataTimestamp = this.getDataTimestamp();

            // One dimension serves as both width and height for image loading.
            this.imageWidth = this.imageHeight = getResources().getDimensionPixelSize(R.dimen.media_item_image_height);
        } catch (Throwable ex) {
            Logger.error(smallBarLogTag,"bindFragmentView",ex);
        }
    }
}
