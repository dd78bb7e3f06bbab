/*
 * Drives the expanded player bar by extending the small bar's broadcast and playback-state
 * handling with titles, artwork, the cast target, a seek bar with elapsed and total time,
 * transport buttons and a favourite heart. bindFragmentView looks up the views and hides the
 * optional ones. Later refreshes from updateComponents, onDataChanged and broadcasts return early
 * while isViewBound is false, then read the parent's shared metadata, playbackState and
 * isRadio/isLiveStream flags. While an on-demand item plays, updateFullBarButtons starts a
 * one-second tick on a single-thread scheduler that posts updateProgress through fragmentHandler;
 * button refreshes, seek-bar drags and onDestroy cancel it. Seeks, skips and favourite toggles
 * first check PlaybackState.isOnline.
 */
package ro.bravatra.radio.unique.fragments.mediabar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import core.android.app.base.entities.favorites.model.FavoriteState;
import lib.radio.common.core.helpers.Analytics;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import core.app.shared.base.utils.PreferenceUtils;
import kit.radio.core.common.helpers.WeakHandler;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;

public class MediaBarFullFragment extends MediaBarSmallFragment {

    /**
     * Tag for every Logger.error call here. It uses getClass(), so a subclass named Foo logs under
     * "Foo-MediaBarFullFragment".
     */
    protected final String fullBarLogTag = getClass().getSimpleName() + "-MediaBarFullFragment";

    /**
     * The scheduler tick posts its work through this handler instead of touching views from the
     * scheduler thread.
     */
    private final FragmentHandler fragmentHandler = new FragmentHandler(this);

    /**
     * One background thread per fragment instance, used only for the seek-bar tick. It is shut
     * down in onDestroy, and after that no new tick is scheduled.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private AppCompatSeekBar seekBar;
    private ProgressBar progressBar;
    private View controllersView;
    /**
     * Handle to the running progress tick. updateFullBarButtons cancels it before scheduling a new
     * one, so a refresh never leaves two ticks running.
     */
    private ScheduledFuture<?> seekbarUpdateFuture;

    private TextView startTextView;
    private TextView endTextView;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    private Drawable stopDrawable;
    private AppCompatImageView playPauseButton;

    private AppCompatImageView onAirButton;
    private AppCompatImageView favButton;
    private AppCompatImageView ffwdNextButton;
    private AppCompatImageView ffwdPrevButton;
    private AppCompatImageView skipNextButton;
    private AppCompatImageView skipPreviousButton;

    /**
     * Tints loaded in bindFragmentView: activeColor marks enabled buttons and disabledColor marks
     * buttons that have no listener.
     */
    private int activeColor;
    private int disabledColor;

    private AppCompatImageView bigImageView;
    private ProgressBar loadingBar;
    private RSTextView fullArtistNameView;
    private RSTextView fullTrackNameView;
    private RSTextView castNameView;

    private View mainContentView;

    /**
     * URL last handed to ActivityUtils.loadImage. Because it starts empty, the first loadImage
     * call always loads. Later calls reload only when the URL differs, ignoring case.
     */
    private String lastImageUrl = "";
    // The favourites list and id that the heart posts ("podcasts/2"), whose state it shows.
    private String favoriteItem;

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter result = new IntentFilter();
        result.addAction("ro.bravatra.radio.impuls.config.update.finish");
        result.addAction("ro.bravatra.radio.impuls.fragment.update.radio.image");
        result.addAction("ro.bravatra.radio.impuls.fragment.update.current.favorites.track");
        result.addAction("ro.bravatra.radio.impuls.favorites.update.error");
        return result;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // A null intent or an empty action is dropped before any handling, including the parent's.
        if (intent == null) {
            return;
        }

        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }
            // super runs first, so the parent's handling of the same broadcast is finished before
            // the full bar refreshes its own views.
            super.onReceiveBroadcast(context, intent);

            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.radio.image":
                    // A new radio image only reloads the artwork; the texts stay as they are.
                    updateImage();
                    break;
                case "ro.bravatra.radio.impuls.fragment.update.current.favorites.track":
                case "ro.bravatra.radio.impuls.favorites.update.error":
                    // Both a favourites update and a favourites error redraw the heart from the
                    // cached current favourite. After an error, the icon toggled optimistically in
                    // onOperationClick is set back to the cached state.
                    updateFavButton();
                    break;
                case "ro.bravatra.radio.impuls.config.update.finish":
                    // A finished config update refreshes titles only for radio. Other items ignore
                    // it here.
                    if (isRadio) {
                        updateInfo(false);
                    }
                    break;
            }

        } catch (Throwable ex) {
            // Any exception is logged and swallowed, so a bad broadcast cannot crash the receiver.
            Logger.error(fullBarLogTag, "onReceiveBroadcast", ex);
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();

        try {
            // Passing false makes updateInfo treat this as new data rather than a playback-state
            // change.
            updateInfo(false);
            updateFullBarButtons();
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "refreshDataByTimestamp", ex);
        }
    }

    @Override
    public void updateComponents(boolean fromPlaybackState) {
        try {
            // Before binding, the view fields are null. Returning here also skips super.
            if (!isViewBound) {
                return;
            }

            // super runs first. Then the buttons are refreshed (which may start the tick), then
            // the texts, then the duration and progress.
            super.updateComponents(fromPlaybackState);

            updateFullBarButtons();
            updateInfo(fromPlaybackState);
            updateDuration(fromPlaybackState);
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateComponents fromPlabackState=" + fromPlaybackState, ex);
        }
    }

    @Override
    public void updateImageComponents() {
        try {
            // super runs even when the views are unbound, unlike updateComponents; only this
            // class's own image update waits for binding.
            super.updateImageComponents();

            if (!isViewBound) {
                return;
            }

            updateImage();
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateImageComponents", ex);
        }
    }

    @Override
    public void bindFragmentView(View view, Context context) {
        try {
            super.bindFragmentView(view, context);

            // The small bar's mediaBar container is made non-clickable in the full layout.
            view.findViewById(R.id.mediaBar).setClickable(false);

            mainContentView = view.findViewById(R.id.mainContent);
            // The main content starts hidden and is toggled by showMainContent/hideMainContent.
            // Taps on it go to onAdClick.
            mainContentView.setVisibility(View.GONE);
            mainContentView.setOnClickListener(this::onAdClick);

            onAirButton = view.findViewById(R.id.onAirOperation);
            favButton = view.findViewById(R.id.favOperationMedia);

            playPauseButton = view.findViewById(R.id.play_pause);
            ffwdNextButton = view.findViewById(R.id.ffwdNext);
            ffwdPrevButton = view.findViewById(R.id.ffwdPrev);
            skipNextButton = view.findViewById(R.id.skipNext);
            skipPreviousButton = view.findViewById(R.id.skipPrevious);

            bigImageView = view.findViewById(R.id.bigImage);
            // Initial image size. loadImage later resets the height to the radio or regular height
            // for each item.
            bigImageView.getLayoutParams().width = LayoutUtils.imageWidth;
            bigImageView.getLayoutParams().height = LayoutUtils.radioImageHeight;

            // Drawables are loaded once here and swapped onto playPauseButton by
            // updateFullBarButtons.
            pauseDrawable = ContextCompat.getDrawable(context, R.drawable.pause);
            playDrawable = ContextCompat.getDrawable(context, R.drawable.play);
            stopDrawable = ContextCompat.getDrawable(context, R.drawable.stop);

            activeColor = ContextCompat.getColor(context, R.color.white);
            disabledColor = ContextCompat.getColor(context, R.color.media_icon_disabled);

            startTextView = view.findViewById(R.id.startText);
            endTextView = view.findViewById(R.id.endText);
            seekBar = view.findViewById(R.id.seekBarTrack);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is in milliseconds; formatElapsedTime takes seconds. For example,
                    // 75500 ms becomes 75 s and shows as "01:15".
                    startTextView.setText(DateUtils.formatElapsedTime(progress / 1000));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the periodic tick while dragging so it cannot move the thumb under the
                    // finger. The tick is only restarted by updateFullBarButtons when the state
                    // is playing.
                    cancelSeekbarUpdate();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The drop position is sent as a seek in milliseconds. The tick is not
                    // restarted here; the next playback-state refresh does that.
                    seekTo(seekBar.getProgress());
                }
            });

            progressBar = view.findViewById(R.id.progressbar);
            fullArtistNameView = view.findViewById(R.id.artistNameFull);
            fullArtistNameView.setVisibility(View.GONE);
            fullTrackNameView = view.findViewById(R.id.trackNameFull);
            fullTrackNameView.setVisibility(View.GONE);
            castNameView = view.findViewById(R.id.castName);
            castNameView.setVisibility(View.GONE);

            loadingBar = view.findViewById(R.id.progressBar1);

            controllersView = view.findViewById(R.id.controllersMain);
            controllersView.setVisibility(View.GONE);

            // At bind time the skip buttons seek by 30 seconds. updateFullBarButtons later rebinds
            // them to skip-to-next/previous, or clears them.
            skipNextButton.setOnClickListener((View v) -> seekByThirtySeconds(true));
            skipPreviousButton.setOnClickListener((View v) -> seekByThirtySeconds(false));

            // Clicks are taken by the parent play_pause_button view rather than by the icon
            // itself.
            View playPauseParentPaused = view.findViewById(R.id.play_pause_button);
            playPauseParentPaused.setOnClickListener(this::onPlayPauseClick);
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "bindFragmentView", ex);
        }
    }

    /**
     * Catches and logs failures such as a call made before bindFragmentView has set
     * mainContentView.
     */
    protected void hideMainContent() {
        try {
            mainContentView.setVisibility(View.GONE);
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "hideMainContent", e);
        }
    }

    protected void showMainContent() {
        try {
            mainContentView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "showMainContent", e);
        }
    }

    /**
     * Returns false if reading the visibility throws, for example when the view is not bound yet.
     */
    protected boolean isMainContentVisible() {
        try {
            return mainContentView.getVisibility() == View.VISIBLE;
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "isMainContentVisible", e);
        }
        return false;
    }

    /**
     * Acts only when custom tabs are enabled and the current metadata is an ad. A missing or empty
     * ad URL does nothing. Otherwise it logs the analytics event and then opens the URL with the
     * display title.
     */
    public void onAdClick(View v) {
        if (App.customTabsEnabled && ActivityUtils.isAd(metadata)) {
            String url = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_AD_URL");
            if (url != null && !url.isEmpty()) {
                String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
                Analytics.logEvent(getString(R.string.analytics_ad), getString(R.string.analytics_fullplayer), url);
                ActivityUtils.openAdUrl(activity, url, title);
            }
        }
    }

    /**
     * While playing, buffering or connecting, on-demand items pause and radio or live streams
     * stop. Any other state, or no state at all, starts playback.
     */
    public void onPlayPauseClick(View view) {
        if (playbackState != null) {
            int state = playbackState.getState();
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                if (!isRadio && !isLiveStream) {
                    pause();
                } else {
                    stop();
                }
            } else {
                play();
            }
        } else {
            play();
        }
    }

    /**
     * Cancels the tick before shutting down the scheduler. After shutdown, updateFullBarButtons
     * checks isShutdown and schedules nothing.
     */
    @Override
    public void onDestroy() {
        // super.onDestroy runs before the tick is cancelled and the scheduler is shut down.
        super.onDestroy();
        try {
            cancelSeekbarUpdate();
            scheduler.shutdown();
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "onDestroy", e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            updateFavButton();
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "onResume", e);
        }
    }

    /**
     * Update the texts and image when metadata changed
     */
    private void updateInfo(boolean fromPlaybackState) {
        try {
            // Without metadata nothing is updated, and the views keep their previous texts.
            if (metadata == null) {
                return;
            }

            if (!isViewBound) {
                return;
            }

            String artist;
            String track;
            String imageUrl;
            int defaultImageId;
            boolean isLarge = false;
            if (metadata != null) {
                // The default image resource id is stored as a long in the metadata and narrowed
                // back to an int.
                defaultImageId = (int) metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");

                // Choice of keys: an active, playing item uses the ON_PLAY titles; an active item
                // that is not playing uses ON_BUFFERING; an inactive item uses the ON_STOP titles
                // and the stop image.
                if (isActive) {
                    if (isPlaying) {
                        track = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_PLAY");

                        artist = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_PLAY");
                    } else {
                        track = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_BUFFERING");
                        artist = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_BUFFERING");
                    }
                    imageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                } else {
                    track = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_STOP");
                    artist = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_STOP");
                    imageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_STOP");
                }
            } else {
                isLarge = ActivityUtils.hasRadioImage();
                defaultImageId = isCatchup ? R.drawable.catchup
                        : !isRadio && !isLiveStream ? R.drawable.podcast
                        : isLarge ? R.drawable.radio_large
                        : R.drawable.unknown;
                track = ActivityUtils.getRadioTitle();
                artist = ActivityUtils.getRadioSubtitle(getContext());
                imageUrl = null;
            }

            // An empty text hides its view instead of leaving a blank line.
            if (!artist.isEmpty()) {
                fullArtistNameView.setText(artist);
                fullArtistNameView.setVisibility(View.VISIBLE);
            } else {
                fullArtistNameView.setVisibility(View.GONE);
            }

            if (!track.isEmpty()) {
                fullTrackNameView.setText(track);
                fullTrackNameView.setVisibility(View.VISIBLE);
            } else {
                fullTrackNameView.setVisibility(View.GONE);
            }

            // The connected cast device name comes from the controller extras. A null name sets
            // empty text, but the view is still made visible. For example, a device called
            // "Kitchen" is formatted through casting_to_device.
            if (mediaController != null && mediaController.getExtras() != null) {
                String castName = mediaController.getExtras().getString("ro.bravatra.radio.impuls.EXTRA_CONNECTED_CAST");
                String castDeviceName = castName == null ? "" : getResources().getString(R.string.casting_to_device, castName);

                castNameView.setText(castDeviceName);
                castNameView.setVisibility(View.VISIBLE);
            }

            // On the metadata path isLarge stays false, so the artwork is loaded with the regular
            // sizing flag.
            loadImage(imageUrl, defaultImageId, isLarge);
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateMediaBarFullInfo", ex);
        }
    }

    /**
     * Update the duration, the seek bar and the progress bar
     */
    private void updateDuration(boolean fromPlaybackState) {
        try {
            if (musicService == null) {
                return;
            }
            if (!isViewBound) {
                return;
            }

            // The duration is narrowed to int milliseconds. A value of 0 or 1 counts as unknown
            // and hides the controls and the progress bar.
            int duration = (int) musicService.getDuration();
            if (duration > 1) {
                seekBar.setMax(duration);
                progressBar.setMax(duration);
                // A metadata-driven refresh means a new item, so both bars reset to 0. A
                // playback-state refresh instead places them at the extrapolated position.
                if (!fromPlaybackState) {
                    progressBar.setProgress(0);
                    seekBar.setProgress(0);
                } else {
                    updateProgress();
                }
                // For example, 185000 ms sets max 185000 and shows " / 03:05".
                endTextView.setText(String.format(" / %s", DateUtils.formatElapsedTime(duration / 1000)));
                // Even with a known duration, the controls and progress bar appear only for
                // on-demand items, not for radio or live streams.
                controllersView.setVisibility((isRadio || isLiveStream) ? View.GONE : View.VISIBLE);
                progressBar.setVisibility((isRadio || isLiveStream) ? View.GONE : View.VISIBLE);
            } else {
                controllersView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateMediaBarFullDuration", ex);
        }
    }

    /**
     * Update the image when metadata changed
     */
    private void updateImage() {
        try {
            if (!isViewBound) {
                return;
            }

            String imageUrl;
            int defaultImageId;
            boolean isLarge = false;
            // Same image choice as updateInfo, without the texts: active items take the play image
            // and inactive ones the stop image.
            if (metadata != null) {
                defaultImageId = (int) metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");

                if (isActive) {
                    if (isPlaying) {
                        imageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                    } else {
                        imageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                    }
                } else {
                    imageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_STOP");
                }
            } else {
                // Default order without metadata: catchup first, then podcast for on-demand items,
                // then radio_large when a radio image exists, else unknown. For example, with
                // isCatchup false, isRadio true and hasRadioImage true, the result is radio_large
                // with isLarge true. The URL is null, so only the default is shown.
                isLarge = ActivityUtils.hasRadioImage();
                defaultImageId = isCatchup ? R.drawable.catchup
                        : !isRadio && !isLiveStream ? R.drawable.podcast
                        : isLarge ? R.drawable.radio_large
                        : R.drawable.unknown;
                imageUrl = null;
            }

            loadImage(imageUrl, defaultImageId, isLarge);
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateMediaBarFullImage", ex);
        }
    }

    /**
     * Update the media control buttons from the current playback state
     */
    private void updateFullBarButtons() {
        try {
            // Cancelled up front so that the tick keeps running only if the state checked below is
            // playing and on-demand.
            cancelSeekbarUpdate();

            // Each transport button is enabled only for on-demand items, and only when the
            // playback state advertises the matching action bit. A null state enables it. For
            // example, actions containing ACTION_SKIP_TO_NEXT enable the next button.
            boolean enabled = !isRadio && !isLiveStream && (playbackState == null || (playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
            skipNextButton.setEnabled(enabled);
            if (skipNextButton.isEnabled()) {
                skipNextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                // When enabled, the next button skips tracks and replaces the 30-second seek
                // listener set at bind time.
                skipNextButton.setOnClickListener(this::onSkipNextClick);
            } else {
                skipNextButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
                // A null listener makes the button inert; only the disabled tint remains.
                skipNextButton.setOnClickListener(null);
            }

            enabled = !isRadio && !isLiveStream && (playbackState == null || (playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0);
            skipPreviousButton.setEnabled(enabled);
            if (skipPreviousButton.isEnabled()) {
                skipPreviousButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                skipPreviousButton.setOnClickListener(this::onSkipPreviousClick);
            } else {
                skipPreviousButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
                skipPreviousButton.setOnClickListener(null);
            }

            enabled = !isRadio && !isLiveStream && (playbackState == null || (playbackState.getActions() & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0);
            ffwdNextButton.setEnabled(enabled);
            if (ffwdNextButton.isEnabled()) {
                ffwdNextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                // Fast-forward moves 30 seconds ahead of the extrapolated position, and rewind
                // (below) moves 30 seconds back.
                ffwdNextButton.setOnClickListener((View v) -> seekByThirtySeconds(true));
            } else {
                ffwdNextButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
                ffwdNextButton.setOnClickListener(null);
            }

            enabled = !isRadio && !isLiveStream && (playbackState == null || (playbackState.getActions() & PlaybackStateCompat.ACTION_REWIND) != 0);
            ffwdPrevButton.setEnabled(enabled);
            if (ffwdPrevButton.isEnabled()) {
                ffwdPrevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                ffwdPrevButton.setOnClickListener((View v) -> seekByThirtySeconds(false));
            } else {
                ffwdPrevButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
                ffwdPrevButton.setOnClickListener(null);
            }

            int onAirColor = isRadio || isLiveStream ? disabledColor : activeColor;
            // The one-argument setColorFilter tints with SRC_ATOP, the same as the explicit mode
            // on the other buttons.
            onAirButton.setColorFilter(onAirColor);
            onAirButton.setEnabled(!isRadio && !isLiveStream);
            if (onAirButton.isEnabled()) {
                // A fresh listener is created on each refresh.
                onAirButton.setOnClickListener(new OnAirClickListener(this));
            } else {
                onAirButton.setOnClickListener(null);
            }

            updateFavButton();

            // The spinner is hidden by default and shown again only for the connecting and
            // buffering states below.
            loadingBar.setVisibility(View.GONE);

            if (playbackState == null) {
                playPauseButton.setImageDrawable(playDrawable);
            } else {
                int state = playbackState.getState();
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    if (isRadio || isLiveStream) {
                        playPauseButton.setImageDrawable(stopDrawable);
                    } else {
                        playPauseButton.setImageDrawable(pauseDrawable);

                        try {
                            cancelSeekbarUpdate();
                            if (!scheduler.isShutdown()) {
                                // The tick first fires after 100 ms and then every 1000 ms. The
                                // isShutdown check avoids the RejectedExecutionException that
                                // scheduling on a shut-down executor would throw after onDestroy.
                                seekbarUpdateFuture =
                                        scheduler.scheduleAtFixedRate(() -> fragmentHandler.post(MediaBarFullFragment.this::updateProgress), 100, 1000, TimeUnit.MILLISECONDS);
                            }
                        } catch (Throwable ex) {
                            Logger.error(fullBarLogTag, "scheduleSeekbarUpdate", ex);
                        }
                    }
                } else if (state == PlaybackStateCompat.STATE_CONNECTING || state == PlaybackStateCompat.STATE_BUFFERING) {
                    loadingBar.setVisibility(View.VISIBLE);

                    if (isRadio || isLiveStream) {
                        playPauseButton.setImageDrawable(stopDrawable);
                    } else {
                        playPauseButton.setImageDrawable(pauseDrawable);
                    }
                } else {
                    playPauseButton.setImageDrawable(playDrawable);
                }
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateMediaBarFullButtons", ex);
        }
    }

    /**
     * Update the seek bar and the progress bar with the current playback position
     */
    private void updateProgress() {
        try {
            if (playbackState == null) {
                return;
            }

            if (!isViewBound) {
                return;
            }

            // While playing, the position is extrapolated as the last reported position plus the
            // elapsed time since that report times the speed. For example, 60000 ms reported 2500
            // ms ago at speed 1.0 gives 62500.
            long currentPosition = playbackState.getPosition();
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                int timeDelta = (int) (SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime());
                currentPosition += timeDelta * (playbackState.getPlaybackSpeed());
            }

            // Both bars are set to the same int position; their max was set from the duration in
            // updateDuration.
            seekBar.setProgress((int) currentPosition);
            progressBar.setProgress((int) currentPosition);
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateProgress", ex);
        }
    }

    /**
     * Update the favorite button for the current media item
     */
    private void updateFavButton() {
        try {
            if (!isViewBound) {
                return;
            }
            View.OnClickListener operation = null;

            // A heart is offered only for a playing, non-live item, with favourites enabled and
            // metadata present. The branch order is: catchup, then podcast or schedule; otherwise
            // a track in a playlist; otherwise a plain podcast. Several of these branches also
            // need a feature check.
            if (!isLiveStream && isPlaying && !favoritesDisabled && metadata != null) {
                long catchupId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_CATCHUP_ID");
                // The catchup branch is not taken when the catchup id is 0 or negative. Podcast
                // catchups favourite the podcast id, and the others favourite the schedule id.
                if (catchupId > 0) {
                    boolean isPodcast = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID") > 0;
                    if (isPodcast) {
                        if (AppUtils.isFeatureEnabled(50)) {
                            operation = createOperationListener(metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID"), catchupId, false, true, false, true);
                        }
                    } else {
                        long scheduleId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_SCHEDULE_ID");
                        if (scheduleId > 0 && AppUtils.isFeatureEnabled(40)) {
                            operation = createOperationListener(scheduleId, catchupId, false, false, true, true);
                        }
                    }
                } else {
                    long trackId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_ID");
                    long playlistId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PLAYLIST_ID");
                    if (trackId > 0 && playlistId > 0) {
                        // Items whose ISPUB_ISPAUSE value is 1 get no track heart.
                        boolean isPub = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE") == 1;
                        if (AppUtils.isFeatureEnabled(20) && !isPub) {
                            operation = createOperationListener(trackId, playlistId, true, false, false, false);
                        }
                    } else {
                        long podcastId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID");
                        if (podcastId > 0) {
                            // A plain podcast needs no feature check and has no media set, so 0 is
                            // passed.
                            operation = createOperationListener(podcastId, 0L, false, true, false, false);
                        }
                    }
                }
            }

            boolean enabled = operation != null;
            if (enabled) {
                favButton.setEnabled(true);
                favButton.setOnClickListener(operation);
                favButton.setColorFilter(activeColor);

                // The heart is filled only if the cached current favourite is marked favourite and
                // its item matches the favoriteItem that createOperationListener set earlier in
                // this same call. For example, "tracks/12" against "tracks/12".
                FavoriteState favoriteState = CacheClearer.getCurrentFavorite().getValue();
                if (favoriteState != null && favoriteState.isFavorite && favoriteState.item.equals(favoriteItem)) {
                    favButton.setContentDescription(getString(R.string.details_options_fav_selected));
                    favButton.setImageResource(R.drawable.heart);
                } else {
                    favButton.setContentDescription(getString(R.string.details_options_fav));
                    favButton.setImageResource(R.drawable.heart_outline);
                }
            } else {
                // With no operation, the button is disabled and always shows the outline, whatever
                // the cache says.
                favButton.setEnabled(false);
                favButton.setOnClickListener(null);
                favButton.setColorFilter(disabledColor);
                favButton.setImageResource(R.drawable.heart_outline);
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateFavButton", ex);
        }
    }

    private void loadImage(String imageUrl, int defaultImageId, boolean isLarge) {
        try {
            if (!isViewBound) {
                return;
            }

            // Tapping the image opens it in full only when a non-empty URL exists; otherwise the
            // click listener is cleared.
            View.OnClickListener action = (View view) -> AppUtils.openImage(imageUrl, null, activity, R.id.bigImage);
            bigImageView.setOnClickListener((imageUrl == null || imageUrl.isEmpty()) ? null : action);

            // equalsIgnoreCase(null) is false, so a null URL after a real one still reloads the
            // default. It also leaves lastImageUrl null, which forces the next call to load.
            if (lastImageUrl == null || lastImageUrl.isEmpty() || !lastImageUrl.equalsIgnoreCase(imageUrl)) {
                // A playing live stream fits the whole image inside the view; everything else is
                // cropped to fill it.
                if (isLiveStream && isPlaying) {
                    bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    bigImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Radio uses the radio height and other items the regular height. The same height
                // is passed to the loader, so the request matches the layout.
                int heightToUse = isRadio ? LayoutUtils.radioImageHeight : LayoutUtils.imageHeight;
                bigImageView.getLayoutParams().height = heightToUse;

                lastImageUrl = imageUrl;
                ActivityUtils.loadImage(getContext(), bigImageView, LayoutUtils.imageWidth, heightToUse, imageUrl, defaultImageId);
            }
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "updateimage", e);
        }
    }

    public void onSkipNextClick(View view) {
        try {
            // Offline, a dialog is shown and no command is sent.
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            if (transportControls != null) {
                // "adManual" is set to true before each user-driven transport command here (skips
                // and seeks).
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.skipToNext();
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "skipNextMedia", ex);
        }
    }

    public void onSkipPreviousClick(View view) {
        try {
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            if (transportControls != null) {
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.skipToPrevious();
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "skipPreviousMedia", ex);
        }
    }

    /**
     * Clears the cached favourite lists and the item's cache entries for its type, flips the heart
     * locally, and then hands the new state to the favourite helper. Offline clicks only show the
     * dialog.
     */
    public void onOperationClick(boolean isTrack, long itemId, boolean podcastTrack, boolean catchup, boolean schedule, long mediaSetId, View view) {
        if (!PlaybackState.isOnline) {
            showNoInternetDialog();
            return;
        }

        if (isTrack) {
            CacheManager.favoriteTracks().clear();
            CacheClearer.clearTrack(getContext(), itemId);
        }
        if (podcastTrack || catchup) {
            CacheManager.favoritePodcasts().clear();
            CacheClearer.clearPodcast(getContext(), itemId);
            CacheClearer.clearCatchup(getContext(), itemId);
        }
        if (schedule) {
            CacheManager.favoriteSchedules().clear();
            CacheClearer.clearSchedule(getContext(), itemId);
        }

        //toggle the favorite state shown on the button
        boolean fav = !String.valueOf(favButton.getContentDescription()).equalsIgnoreCase(getString(R.string.details_options_fav_selected));
        favButton.setContentDescription(getString(fav ? R.string.details_options_fav_selected : R.string.details_options_fav));

        favButton.setImageResource(fav ? R.drawable.heart : R.drawable.heart_outline);

        if (isTrack) {
            ActivityUtils.toggleTrackFavorite(activity,
                    fav,
                    itemId,
                    mediaSetId,
                    true,
                    true);
        } else {
            // Catchups and schedules both pass true for the flag that follows schedule; podcasts
            // pass false unless they are also catchups.
            ActivityUtils.toggleMediaFavorite(activity,
                    fav,
                    itemId,
                    podcastTrack,
                    schedule,
                    catchup || schedule,
                    false,
                    true,
                    true);
        }
    }

    /**
     * Side effect: favoriteItem is set to the prefix plus the id, for example schedule id 7 gives
     * "schedule/7". Catchups and podcasts both use "podcasts/". The returned listener captures the
     * ids, and they do not change until the next refresh.
     */
    private View.OnClickListener createOperationListener(long itemId, long mediaSetId, boolean isTrack, boolean isPodcast, boolean isSchedule, boolean isCatchup) {
        try {
            favoriteItem = (isTrack ? "tracks/" : isSchedule ? "schedule/" : "podcasts/") + itemId;
            return (View view) -> onOperationClick(isTrack, itemId, isPodcast, isCatchup, isSchedule, mediaSetId, view);
        } catch (Throwable e) {
            Logger.error(fullBarLogTag, "setUpOperations", e);
        }
        return null;
    }

    /**
     * cancel(false) lets a tick that is already running finish rather than interrupting it.
     */
    private void cancelSeekbarUpdate() {
        try {
            if (seekbarUpdateFuture != null) {
                seekbarUpdateFuture.cancel(false);
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "stopSeekbarUpdate", ex);
        }
    }

    /**
     * Uses the same position extrapolation as updateProgress, then shifts it by 30000 ms. No
     * clamping happens here: a position of 10000 going back sends -20000 to seekTo.
     */
    private void seekByThirtySeconds(boolean forward) {
        try {
            if (playbackState == null) {
                return;
            }
            long currentPosition = playbackState.getPosition();
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                int timeDelta = (int) (SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime());
                currentPosition += timeDelta * (playbackState.getPlaybackSpeed());
            }

            if (forward) {
                seekTo(currentPosition + 30000L);
            } else {
                seekTo(currentPosition - 30000L);
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "updateProgress", ex);
        }
    }

    /**
     * The shared exit for drag-release and 30-second seeks: it checks connectivity, marks the
     * action as manual and sends the position in milliseconds.
     */
    private void seekTo(long time) {
        try {
            if (!PlaybackState.isOnline) {
                showNoInternetDialog();
                return;
            }

            if (transportControls != null) {
                PreferenceUtils.putBoolean(getContext(), "adManual", true);
                transportControls.seekTo(time);
            }
        } catch (Throwable ex) {
            Logger.error(fullBarLogTag, "seekToMedia", ex);
        }
    }

    /**
     * The handler type the seek-bar tick posts through, parameterised on this fragment.
     */
    private static class FragmentHandler extends WeakHandler<MediaBarFullFragment> {
        FragmentHandler(MediaBarFullFragment reference) {
        }
    }
}
