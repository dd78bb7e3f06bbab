/*
 * Fills a track details screen from a TrackDetails object. fetchDetails starts a TrackDetailsTask
 * for itemId and secondaryId. onDetailsLoaded checks the result, then sets the about control, page
 * info, header and detail body, and finally calls showContent. The header's playing flag comes
 * from comparing the media controller's current metadata with the track's playlist id. Cache
 * clearing goes through CacheClearer, keyed by secondaryId for the current track or by a given id.
 * Each step logs its exceptions instead of throwing them, and a failed load shows the error state.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import java.util.ArrayList;

import lib.radio.core.common.data.cache.CacheClearer;
import kit.radio.core.common.helpers.Logger;
import common.radio.app.core.model.items.details.TrackDetails;
import common.radio.app.core.tasks.details.TrackDetailsTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;
import ro.bravatra.radio.unique.utils.DateFormatter;

public class TrackDetailsActivity extends BaseDetailsActivity {

    private static final String TAG = "TrackDetailsActivity";

    public static final int DEFAULT_FLAG = 0;

    /**
     * Counts up to two about items, a non-empty artist about text and a non-empty album, and shows
     * the about control only when the count is positive. For example, an artist with about text
     * and an empty album gives 1, so the view becomes visible and its AboutClickListener receives
     * 1 along with the item. A layout without the aboutOperation view makes this a no-op.
     */
    private void setAboutInfo(TrackDetails itemInfo){
        try{
            View infoView = findViewById(R.id.aboutOperation);
            if (infoView == null) { return; }

            int nrAboutItems = 0;

            try {
                if (itemInfo.artist != null && itemInfo.artist.about != null &&
                        !itemInfo.artist.about.isEmpty()){
                    ++nrAboutItems;
                }

                if (!itemInfo.album.isEmpty()){
                    ++nrAboutItems;
                }

            }
            catch (Throwable ex){
                // Any exception while counting resets the count to zero, so the about control is
                // hidden rather than set up with a partial count.
                Logger.error(TAG, "checkDetails", ex);
                nrAboutItems = 0;
            }

            if(nrAboutItems <= 0){
                infoView.setVisibility(View.GONE);
            }
            else{
                infoView.setVisibility(View.VISIBLE);
                infoView.setOnClickListener(new AboutClickListener(this, nrAboutItems, itemInfo));
            }
        }
        catch (Throwable ex){
            Logger.error(TAG, "setInfo", ex);
        }
    }

    @Override
    protected void clearCurrentDetails() {
        try{
            // The current track's cache entry is keyed by secondaryId, not itemId, while
            // clearDetails uses whatever id it is given.
            CacheClearer.clearTrackDetails(getApplicationContext(), secondaryId);
        }
        catch (Throwable ex){
            Logger.error(TAG, "clearCurrentDetailsData", ex);
        }
    }

    @Override
    protected void clearDetails(long id) {
        try{
            CacheClearer.clearTrackDetails(getApplicationContext(), id);
        }
        catch (Throwable ex){
            Logger.error(TAG, "clearDetailsData", ex);
        }
    }

    @Override
    protected void fetchDetails(boolean isTopNews) {
        // Both itemId and secondaryId go to the task, and isTopNews is forwarded unchanged.
        new TrackDetailsTask(getApplicationContext(), detailsListener, itemId, secondaryId, isTopNews).execute();
    }

    @Override
    protected void onDetailsLoaded(Object item) {
        TrackDetails trackDetails = (TrackDetails) item;
        try{
            // A missing result or a playlist id of zero or less counts as a failed load. Steps
            // below rely on playlistId being positive.
            if (trackDetails == null || trackDetails.playlistId <= 0){
                showError();
                return;
            }

            // Nothing is touched once the activity is finishing or destroyed, so a late result
            // does not update a screen being torn down.
            if (isFinishing() || AppUtils.isActivityDestroyed(this)) { return; }

            setAboutInfo(trackDetails);

            String title = trackDetails.getTitle();
            setPageInfo(title, 5, itemId);

            long mediaImageId = trackDetails.mediaId;
            long playlistId = trackDetails.playlistId;
            boolean isCurrentlyPlaying = false;

            // The track counts as playing when the current media metadata carries its playlist id
            try {
                MediaControllerCompat controller = mediaController;
                if (controller != null) {
                    MediaMetadataCompat mediaMetadata = controller.getMetadata();
                    if (mediaMetadata != null) {
                        // getLong returns 0 when the key is absent, and playlistId is positive
                        // here, so missing metadata never marks the track as playing. Metadata
                        // holding 42 with a playlistId of 42 sets the flag.
                        if (mediaMetadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PLAYLIST_ID") == playlistId) {
                            isCurrentlyPlaying = true;
                        }
                    }
                }
            }
            catch (Throwable ex){
                // A failure reading the controller leaves the flag false and does not stop the
                // page from loading.
                Logger.error(TAG, "isPlaying", ex);
            }

            setupHeader(trackDetails, mediaImageId, playlistId, true, false, false, false, false, isCurrentlyPlaying);

            // Lyrics, bio and description fall back to empty strings when they are absent or
            // empty.
            String lyrics = "";
            if (trackDetails.lyrics != null && !trackDetails.lyrics.isEmpty()){
                lyrics = trackDetails.lyrics;
            }

            String bio = "";
            if (trackDetails.artist != null && !trackDetails.artist.biography.isEmpty()){
                bio = trackDetails.artist.biography;
            }

            setPageTitle(title);

            // dateTime stays null when the track has no date. Otherwise the parsed date is
            // formatted with the activity's resources.
            String dateTime = null;
            if (trackDetails.date != null) {
                dateTime = new DateFormatter().format(
                        getResources(),
                        AppUtils.parseDate(trackDetails.date),
                        false
                );
            }
            // categories holds the artist's tags, or null when there is no artist.
            ArrayList categories = null;
            if (trackDetails.artist != null) {
                categories = trackDetails.artist.tags;
            }
            String description = "";
            if (trackDetails.description != null && !trackDetails.description.isEmpty()){
                description = trackDetails.description;
            }
            setupDetails(title, "", "", dateTime,
                    categories, bio, R.string.analytics_location_piesa,
                    lyrics, title, description, false);

            showContent();

        }
        catch (Throwable ex){
            // Any failure while filling the page is logged, and the error state is shown instead
            // of partial content.
            Logger.error(TAG, "loadDetails", ex);
            showError();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_track);

            initViews();
        }
        catch (Throwable ex){
            // A failure while creating the screen is logged, and the error state is shown instead
            // of letting the exception escape.
            Logger.error(TAG, "onCreate", ex);
            showError();
        }
    }

    @Override
    protected String getSubtitle() {
        // The track screen has no subtitle, so an empty string is returned.
        return "";
    }
}
