/*
 * Fills a video details screen from a VideoDetails object. fetchDetails starts a VideoDetailsTask
 * for itemId. onDetailsLoaded validates the result and sets page info, header, share data and the
 * play button. It then builds a source-and-date line and passes everything to setupDetails before
 * showContent. Playback starts through ActivityUtils.playVideo only when PlaybackState.isOnline is
 * true at tap time. Cache clearing is keyed by itemId for the current video or by a given id.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import common.radio.app.core.model.items.details.VideoDetails;
import common.radio.app.core.tasks.details.VideoDetailsTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.utils.ActivityUtils;

public class VideoDetailsActivity extends BaseDetailsActivity {
    private static final String TAG = "VideoDetailsActivity";

    @Override
    protected void clearCurrentDetails() {
        try{
            // Unlike the track screen, the current entry here is keyed by itemId.
            CacheClearer.clearVideoDetails(getApplicationContext(), itemId);
        }
        catch (Throwable ex){
            Logger.error(TAG, "clearCurrentDetailsData", ex);
        }
    }

    @Override
    protected void clearDetails(long id) {
        try{
            CacheClearer.clearVideoDetails(getApplicationContext(), id);
        }
        catch (Throwable ex){
            Logger.error(TAG, "clearDetailsData", ex);
        }
    }

    @Override
    protected void fetchDetails(boolean isTopNews) {
        new VideoDetailsTask(getApplicationContext(), detailsListener, itemId, isTopNews).execute();
    }

    @Override
    protected void onDetailsLoaded(Object item) {
        final VideoDetails videoDetails = (VideoDetails) item;
        try{
            // A missing result or an id of zero or less is treated as a failed load.
            if (videoDetails == null || videoDetails.id <= 0){
                showError();
                return;
            }

            // Nothing is updated once the activity is finishing or destroyed, so a late result is
            // dropped.
            if (isFinishing() || AppUtils.isActivityDestroyed(this)) { return; }

            String title = videoDetails.title;

            setPageTitle(title);
            setPageInfo(title, 6, itemId);

            // The video's own id goes in the position where the track screen passes its media
            // image id, and 0 takes the place of a playlist id.
            setupHeader(videoDetails, videoDetails.id, 0,
                    false, true, false, false,
                    true, false);

            setupShare(videoDetails, "", getString(R.string.analytics_location_videos), title);

            View playButton = findViewById(R.id.playMediaLayout);
            // The play button appears only for a non-empty videoId; otherwise it is hidden.
            if (playButton != null) {
                if (videoDetails.videoId != null && !videoDetails.videoId.isEmpty()) {
                    playButton.setOnClickListener(view -> {
                        // Connectivity is read when the button is tapped, not when the page loads.
                        // Going offline after loading therefore shows the unavailable message
                        // instead of starting playback.
                        if (!PlaybackState.isOnline) {
                            showUnavailableMessage();
                        } else {
                            ActivityUtils.playVideo(VideoDetailsActivity.this, videoDetails.videoId, videoDetails.title, "",
                                    R.string.analytics_location_details_videos);
                        }
                    });

                    playButton.setVisibility(View.VISIBLE);
                    // The audio page title gets the HTML-rendered title only when a playable video
                    // id exists.
                    RSTextView pageTitle = findViewById(R.id.pageTitleAudio);
                    if (pageTitle != null) {
                        pageTitle.setText(Html.fromHtml(videoDetails.title));
                    }
                }
                else{
                    playButton.setVisibility(View.GONE);
                }
            }

            // A non-empty source is put in front of the date with a separator, so a source of
            // "News" gives "News | " followed by the formatted date. With no source, only the date
            // remains.
            String dateTime = AppUtils.formatDate(getApplicationContext(), videoDetails.date, "dd MMMM, yyyy", "MMMM dd, yyyy");
            if (videoDetails.source != null && !videoDetails.source.isEmpty()) {
                dateTime = videoDetails.source + " | " + dateTime;
            }

            setupDetails(title, videoDetails.summary, videoDetails.content, dateTime, videoDetails.tags,
                    videoDetails.getImageUrl(), R.string.analytics_location_videos,
                    videoDetails.videoUrl, title, "", true);

            showContent();

        }
        catch (Throwable ex){
            Logger.error(TAG, "loadDetails", ex);
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_video);

            initViews();
        }
        catch (Throwable ex){
            Logger.error(TAG, "onCreate", ex);
            showError();
        }
    }

    @Override
    protected String getSubtitle() {
        // The video screen has no subtitle, so an empty string is returned.
        return "";
    }
}
