/*
 * Shows the radio's current on-air track as a title, a subtitle and artwork, plus a play button,
 * inside a home-screen fragment. Updates reach it through inherited callbacks for metadata and
 * playback state, through broadcasts, and through onResume and internalDataGet, and all of them
 * end in refreshMetadata or updateSongText. These compare and cache metadata and the on-air flag,
 * then redraw the labels and reload the image only when its URL changes. Tapping the track info
 * opens an ad, the navigation host or the track details screen. The play button may first show a
 * battery-optimisation dialog. No view is touched until viewCreated is set at the end of
 * onCreateView.
 */
package ro.bravatra.radio.unique.fragments.home.modules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.core.helpers.Analytics;
import lib.radio.core.common.utils.BroadcastUtils;
import kit.radio.core.common.helpers.Logger;
import core.app.shared.base.utils.PreferenceUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.activities.details.TrackDetailsActivity;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;
import ro.bravatra.radio.unique.utils.LayoutUtils;

/**
 * Fragmentul cu live
 */
public class OnAirFragment extends LatestBaseFragment {
    public final static int DEFAULT_INDEX = 0;

    private AppCompatImageView songImage;
    private RSTextView artistNameView;
    private RSTextView trackNameView;
    private View songInfoView;
    private View playButton;
    /**
     * Square artwork size in pixels, computed once in onCreateView and passed to the image loader.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * URL last handed to the image loader. Null or empty forces the next loadImage call to reload.
     */
    private String lastImageUrl = null;

    /**
     * Latest metadata pushed by the player through onMetadataUpdated. It feeds the text while on
     * air and is the tap target while on air and playing.
     */
    private MediaMetadataCompat sourceMetadata;
    /**
     * Metadata that ActivityUtils resolves for the current source. Null means nothing has been
     * shown yet, so the next refresh redraws unconditionally.
     */
    private MediaMetadataCompat currentMetadata;
    /**
     * isOnAir as it was at the last text redraw, so a change in on-air state forces a redraw even
     * when the metadata compares equal.
     */
    private boolean lastOnAirState=false;

    /**
     * Reads metadata for the current source and redraws the text and image only when it is new or
     * the on-air state has flipped. Any failure is logged and swallowed.
     */
    private void refreshMetadata() {
        try {
            Context context = getContext();
            // Preiau ce ar trebui sa fie on Air
            MediaMetadataCompat metadata = ActivityUtils.getMetadata(ActivityUtils.getCurrentSource(), context, null, null);
            //Daca nu am metadata momentana sau acele difera
            if (currentMetadata == null || lastOnAirState != isOnAir || !ActivityUtils.isSameMetadata(currentMetadata, metadata)) {
                // Assigned before updateSongText because its off-air branch and loadImage read
                // currentMetadata, not the argument.
                currentMetadata = metadata;
                lastOnAirState = isOnAir;
                updateSongText(metadata);
            }
            // Outside the change check so the play button follows playback state even when the
            // text is unchanged.
            updatePlayButtons();

        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "changeInfo", t);
        }
    }

    /**
     * Off air or inactive, it shows the display title and subtitle of currentMetadata. On air and
     * active, it uses the custom on-play keys of the given metadata.
     */
    private void updateSongText(MediaMetadataCompat metadata) {
        try {
            if (!viewCreated) return;
            if (songInfoView != null) {
                songInfoView.setOnClickListener(this::startCurrentSong);
            }

            String trackName = "";
            String artistName = "";
            if (isOnAir && isActive) {
                if (metadata != null) {
                    trackName = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_TITLE_ON_PLAY");
                    artistName = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_SUBTITLE_ON_PLAY");
                }
            } else if(currentMetadata!=null) {
                trackName = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
                artistName = currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
            }
            // The defaults replace both strings only when both are empty. A title "X" with an
            // empty artist keeps "X" and hides only the artist line.
            if ((trackName == null || trackName.isEmpty()) && (artistName == null || artistName.isEmpty())) {
                trackName = ActivityUtils.getDefaultTitle();
                artistName = ActivityUtils.getDefaultSubtitle(getContext());
            }

            if (artistName != null && !artistName.isEmpty()) {
                artistNameView.setText(artistName);
                artistNameView.setVisibility(View.VISIBLE);
            } else {
                artistNameView.setVisibility(View.GONE);
            }

            if (trackName != null && !trackName.isEmpty()) {
                trackNameView.setText(trackName);
                trackNameView.setVisibility(View.VISIBLE);
            } else {
                trackNameView.setVisibility(View.GONE);
            }

            // The artwork is refreshed with every text update, but loadImage skips the loader when
            // the URL is unchanged.
            loadImage(metadata);
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "changeSongInfo", t);
        }
    }

    /**
     * Picks an image URL and a fallback drawable from the same source that updateSongText used. A
     * missing long key reads as 0 from MediaMetadataCompat.
     */
    private void loadImage(MediaMetadataCompat metadata) {
        try {
            String songImageUrl = "";
            int defaultResources = 0;
            if (songImage != null) {

                if (isOnAir && isActive) {
                    if (metadata == null) {
                        songImageUrl = "";
                        defaultResources = R.drawable.radio_large;
                    } else {
                        songImageUrl = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                        defaultResources =  (int) metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");
                    }
                } else {
                    if (currentMetadata == null) {
                        songImageUrl = "";
                        defaultResources = R.drawable.radio_large;
                    } else {
                        songImageUrl = currentMetadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_PLAY");
                        defaultResources = (int)  currentMetadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE");
                    }
                }


                // If either metadata is missing, this overrides the branch above.
                // ActivityUtils.useDefaultImage chooses between the radio logo with a null URL and
                // the unknown drawable with an empty URL.
                if (metadata == null || currentMetadata==null) {
                    if (ActivityUtils.useDefaultImage()) {
                        //Folosesc iconita default
                        songImageUrl = null;
                        defaultResources = R.drawable.radio_large;
                    } else {
                        songImageUrl = "";
                        defaultResources = R.drawable.unknown;
                    }
                }
                // Reloads when the previous URL was null or empty or differs ignoring case. Empty
                // or null URLs therefore reload on every call, while an identical real URL is
                // loaded once.
                if (lastImageUrl == null || lastImageUrl.isEmpty() || !lastImageUrl.equalsIgnoreCase(songImageUrl)) {
                    lastImageUrl = songImageUrl;
                    ActivityUtils.loadImage(getContext(), songImage, imageWidth, imageHeight, songImageUrl, defaultResources);
                }
            }
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "loadImage", t);
        }
    }

    /**
     * Needs the inherited playbackState, otherwise it does nothing. The button is hidden only when
     * live or on air and the state is playing, buffering or connecting. Every other case shows it.
     */
    private void updatePlayButtons() {
        try {
            if (!viewCreated) return;
            if (playbackState == null) return;

            int state = playbackState.getState();
            boolean showPlay = true;
            //Daca ruleaza muzica
            if (isLive || isOnAir) {
                if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                    showPlay = false; //Ascund butoanele
                }
            }
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "updatePlayButtons", t);
        }
    }

    /**
     * Extends the base filter with the image-list and track-list actions handled below.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter =super.createIntentFilter();
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.images.list");
        intentFilter.addAction("ro.bravatra.radio.impuls.fragment.update.tracks.list");
        return intentFilter;
    }

    /**
     * Null or empty actions are dropped before the base class sees them. Every other action goes
     * to the base handler first, so its flags are updated before the cases here read them.
     */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent == null) return;
        try {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) {
                return;
            }

            super.onReceiveBroadcast(context, intent);
            switch (action) {
                case "ro.bravatra.radio.impuls.fragment.update.tracks.list":
                    // Skipped while on air and playing, because then the text is driven by
                    // sourceMetadata in onPlaybackStateUpdated.
                    if ((!isPlaying || !isOnAir)){
                        refreshMetadata();
                    }
                    break;
                case "ro.bravatra.radio.impuls.fragment.update.images.list":
                    // Replaced even while playing on air, so the next refreshMetadata compares
                    // against this fresher value.
                    currentMetadata = ActivityUtils.getMetadata(ActivityUtils.getCurrentSource(),getContext(),null,null);
                    if ((!isPlaying || !isOnAir) ) {
                        loadImage(currentMetadata);
                    }
                    break;
            }
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "onReceiveBroadcast", t);
        }
    }

    /**
     * The refresh has its own try, so the refreshed broadcast is still sent when the refresh
     * throws.
     */
    @Override
    public void internalDataGet() {
        try {
            getView();
            try {
                refreshMetadata();
            } catch (Throwable exc) {
                Logger.logError("OnAirFragment", "quickRefresh", exc);
            }
            BroadcastUtils.sendBroadcast(getContext(), "ro.bravatra.radio.impuls.fragment.data.refreshed", "OnAirFragment");
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "internalDataGet", t);
        }
    }

    /**
     * While on air and playing, the tap targets the player's metadata. Otherwise it targets the
     * resolved current metadata.
     */
    public void startCurrentSong(View view) {
        try {
            MediaMetadataCompat metadata = null;
            if (isOnAir && isPlaying) {
                metadata = sourceMetadata;
            } else {
                metadata = currentMetadata;
            }

            //Daca s-a plasat o reclama pe iconita
            if (isPlaying && ActivityUtils.isAd(metadata)) {
                String link = metadata.getString("ro.bravatra.radio.impuls.CUSTOM_METADATA_AD_URL");
                if (link != null && !link.isEmpty()) {
                    String name = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
                    Analytics.logEvent(getString(R.string.analytics_ad), getString(R.string.analytics_onair), link);
                    ActivityUtils.openAd(getActivity(), link, name);
                    return;
                }
            }

            // The navigation host takes priority. The details activity is the fallback.
            if (navigationHost != null && navigationHost.canNavigate(getContext())) {
                navigationHost.navigate(getContext(), new OnAirCallback(this, metadata));
            } else {
                if (metadata != null) {
                    // A non-zero flag blocks the details screen. Null metadata leaves the tap
                    // without effect.
                    long isPub = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_ISPUB_ISPAUSE");
                    if (isPub != 0) {
                        return;
                    }
                    AppUtils.startDetailsActivity(getContext(), TrackDetailsActivity.class, metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PLAYLIST_ID"), metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_TRACK_ID"));
                }
            }

        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "StartCurrentSong", t);
        }
    }

    //Comanda de play de pe iconita
    public void onPlayButtonClick(View view) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context context = getContext();
                if (context != null && PreferenceUtils.isEnabled(context,"battery_dialog")) {
                    String packageName = context.getPackageName();
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        // Skipped when the activity is gone or finishing, or another dialog is
                        // already up, so dialogs do not stack.
                        if (activity != null && !activity.isFinishing() && !AppUtils.isDialogShowing(activity)) {
                            MaterialDialog.Builder builder = AppUtils.createDialogBuilder(activity);
                            builder.title(getString(R.string.battery_dialog_title));
                            builder.content(R.string.battery_dialog_text, true);
                            builder.positiveText(R.string.dialog_button_remove);
                            builder = builder.negativeText(R.string.dialog_button_later);
                            builder.checkBoxPromptRes(R.string.dialog_neverShow, false, null);
                            builder.onPositive(new BatteryOptimisationListener(context, pm, packageName));
                            builder.onNegative(new BatteryDialogCallback(this));
                            builder.cancelable(false);
                            builder.show();
                        }
                    }
                }
            }
        } catch (Throwable t2) {
            Logger.logError("OnAirFragment", "displayBatteryOptimisation", t2);
        }

        playOnAir();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.onair_fragment, container, false);
            // Kept false during setup so callbacks fired while the base is being set up return
            // early, and set true only once all views exist.
            viewCreated = false;
            initialized = true;
            setUpBase(rootView);

            songInfoView = rootView.findViewById(R.id.songInfo_Details);

            songImage = rootView.findViewById(R.id.songImage);
            artistNameView = rootView.findViewById(R.id.artistName);
            artistNameView.setVisibility(View.GONE);
            trackNameView = rootView.findViewById(R.id.trackName);
            trackNameView.setVisibility(View.GONE);


            //Iconita de play
            playButton = rootView.findViewById(R.id.playMedia);
            playButton.setOnClickListener(this::onPlayButtonClick);
            playButton.setVisibility(View.GONE);

            //Ajustez poza
            View bgImage = rootView.findViewById(R.id.backImage);
            bgImage.getLayoutParams().width = LayoutUtils.screenWidth;

            // On a phone the background is screen-width square minus heightOffset, e.g. 1080 wide
            // with offset 100 gives 1080x980. On a tablet the height is width/1.6 minus the
            // offset, e.g. 1600 gives 1000-100=900.
            bgImage.getLayoutParams().height = ((LayoutUtils.isTablet) ? (int) ((double) LayoutUtils.screenWidth / 1.6) : LayoutUtils.screenWidth) - LayoutUtils.heightOffset;
            // Tablet artwork is width/1.8 truncated, e.g. 1600 gives 888. Phone artwork is the
            // width minus the margin_80 dimension. The info view is sized to the same square.
            imageWidth = (LayoutUtils.isTablet) ? (int) ((double) LayoutUtils.screenWidth / 1.8) : LayoutUtils.screenWidth - getResources().getDimensionPixelSize(R.dimen.margin_80);
            imageHeight = imageWidth;
            songInfoView.getLayoutParams().height = imageHeight;
            songInfoView.getLayoutParams().width = imageWidth;

            viewCreated = true;
            // Cleared so the first refresh after a new view always redraws the text and reloads
            // the image.
            currentMetadata = null;
            lastImageUrl = null;
            return rootView;
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "onCreateView", t);
            // A null view is returned when inflation or setup fails.
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // After the base resume, so the inherited playback flags are current when the display
            // is recomputed.
            refreshMetadata();
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "onResume", t);
        }
    }

    @Override
    protected void onMetadataUpdated(MediaMetadataCompat metadata, boolean isTheSame) {
        try {
            if (!viewCreated) return;
            // Stored even while playing on air, where onPlaybackStateUpdated and startCurrentSong
            // read it.
            this.sourceMetadata = metadata;
            //Daca nu este pornit
            if (!isPlaying || !isOnAir) {
                // Only when not playing on air. Otherwise the text comes from sourceMetadata on
                // playback updates.
                refreshMetadata();
            }
        } catch (Throwable exc) {
            Logger.logError("OnAirFragment", "onMetadataChangedBase", exc);
        }
    }

    @Override
    protected void onPlaybackStateUpdated(PlaybackStateCompat state) {
        try {
            if (!viewCreated) return;
            // On air, every playback state change redraws the text from the player's metadata with
            // the on-play keys, bypassing the change check in refreshMetadata.
            if (isOnAir) {
                updateSongText(sourceMetadata);
            }
            updatePlayButtons();
        } catch (Throwable t) {
            Logger.logError("OnAirFragment", "onPlaybackStateChangedBase", t);
        }
    }
}
