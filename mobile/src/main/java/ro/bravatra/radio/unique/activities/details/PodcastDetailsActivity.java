/*
 * Builds the details page for one podcast, including its list of catchup episodes. loadDetails
 * first reads the media controller's metadata to decide whether this podcast is the item now
 * playing. That one flag decides whether the play button shows and what the final bindDetails flag
 * is. Each catchup episode is stamped with the podcast's id, owner, title and link before it goes
 * to a CatchupAdapter. A tap on an episode comes back through onItemClick, which hands the full
 * episode list to CacheManager and starts playback. Cache clearing always removes both the podcast
 * entry and the common entry for the id.
 */
package ro.bravatra.radio.unique.activities.details;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.helpers.PlaybackState;
import kit.radio.core.common.listeners.OnItemClickListener;
import kit.radio.core.common.model.details.items.PodcastItem;
import kit.radio.core.common.tasks.details.PodcastLoadTask;
import kit.radio.core.common.utils.AppUtils;

import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.unique.extensions.app.RSTextView;
import ro.bravatra.radio.unique.lists.adapters.CatchupAdapter;
import ro.bravatra.radio.unique.ui.base.BaseDetailsActivity;

public class PodcastDetailsActivity extends BaseDetailsActivity implements OnItemClickListener {

    @Override
    protected void clearCurrentDetailsData() {
        try {
            // Both caches are cleared inside one try, so if the podcast clear throws, the common
            // cache for detailsId is left as it is.
            CacheClearer.clearPodcastCache(getApplicationContext(), detailsId);
            CacheClearer.clearCommonCache(getApplicationContext(), detailsId);
        } catch (Throwable e) {
            Logger.error("PodcastDetailsActivity", "clearCurrentDetailsData", e);
        }
    }

    @Override
    protected void clearDetailsData(long itemId) {
        try {
            CacheClearer.clearPodcastCache(getApplicationContext(), itemId);
            CacheClearer.clearCommonCache(getApplicationContext(), itemId);
        } catch (Throwable e) {
            Logger.error("PodcastDetailsActivity", "clearDetailsData", e);
        }
    }

    @Override
    protected void loadData(boolean fromCache) {
        new PodcastLoadTask(getApplicationContext(), sectionType, detailsId, fromCache).execute();
    }

    @Override
    protected String getSectionName() {
        return "";
    }

    @Override
    protected void loadDetails(Object item) {
        PodcastItem currentPodcast = (PodcastItem) item;

        try {
            if (currentPodcast == null || currentPodcast.id <= 0) {
                showError();
                return;
            }

            if (isFinishing() || AppUtils.isBlocked(this)) {
                return;
            }

            String name = currentPodcast.title;

            setPageTitle(name);
            // 3 is the item type code of a podcast
            trackItemView(name, 3, detailsId);

            // This stays false unless the metadata check below proves this podcast is already
            // playing. A failure during the check also leaves it false.
            boolean isPlaying = false;

            // The podcast itself (not one of its catchup episodes) is the current media
            try {
                if (mediaController != null) {
                    final MediaMetadataCompat metadata = mediaController.getMetadata();

                    if (metadata != null) {
                        long podcastId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_PODCAST_ID");
                        long catchupId = metadata.getLong("ro.bravatra.radio.impuls.CUSTOM_METADATA_CATCHUP_ID");

                        // For podcast 12 playing as a whole, the metadata holds podcast id 12 and
                        // catchup id 0, so isPlaying is true. While episode 57 of podcast 12
                        // plays, the catchup id is 57 and isPlaying stays false.
                        if (podcastId == currentPodcast.id && catchupId == 0) {
                            isPlaying = true;
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.error("PodcastDetailsActivity", "isPlaying", e);
            }

            setupMediaControls(currentPodcast, currentPodcast.id, 0L, false,
                    true, false, false, false, isPlaying);
            trackAnalytics(currentPodcast, "", getString(R.string.analytics_location_podcasts), name);

            final View playMediaLayout = findViewById(R.id.playMediaLayout);
            if (playMediaLayout != null) {
                // The play button shows only when this podcast is not already playing and it has a
                // non-empty mediaUrl. Otherwise it is hidden.
                if (!isPlaying && currentPodcast.mediaUrl != null && !currentPodcast.mediaUrl.isEmpty()) {
                    // When offline, a tap only shows a message and the button stays visible. Once
                    // playback starts, the button is hidden and the normal page title takes its
                    // place.
                    playMediaLayout.setOnClickListener(view -> {
                        if (!PlaybackState.isOnline) {
                            showOfflineMessage();
                            return;
                        }

                        startPlayback(currentPodcast, "ro.bravatra.radio.impuls.SERVICE_UPDATE_MUSIC_PROVIDER_LIST", currentPodcast.presenter);
                        playMediaLayout.setVisibility(View.GONE);
                        findViewById(R.id.pageTitle).setVisibility(View.VISIBLE);
                    });

                    playMediaLayout.setVisibility(View.VISIBLE);

                    RSTextView textView = findViewById(R.id.pageTitleAudio);
                    if (textView != null) {
                        // The title may contain HTML, so it is parsed before it is shown on the
                        // play button.
                        textView.setText(Html.fromHtml(currentPodcast.title));
                    }

                } else {
                    playMediaLayout.setVisibility(View.GONE);
                }
            }

            // The formatted date is prefixed with the presenter when one is set, for example
            // "Presenter | " followed by the date.
            String subtitle = AppUtils.formatDate(getApplicationContext(), currentPodcast.date, "dd MMMM, yyyy", "MMMM dd, yyyy");
            if (currentPodcast.presenter != null && !currentPodcast.presenter.isEmpty()) {
                subtitle = currentPodcast.presenter + " | " + subtitle;
            }

            // The last flag is the opposite of isPlaying, so it tracks whether the play button was
            // offered.
            bindDetails(name, currentPodcast.imageUrl, currentPodcast.description, subtitle, currentPodcast.audioUrl,
                    currentPodcast.getLink(), R.string.analytics_location_podcasts, null, name, "", !isPlaying);

            // Catchup episodes are bound after the main details and before showContent. Their
            // errors are caught inside setCatchupData.
            setCatchupData(currentPodcast);

            showContent();
        } catch (Throwable e) {
            Logger.error("PodcastDetailsActivity", "loadDetails", e);
            showError();
        }
    }

    @Override
    public boolean onItemClick(CatchupEpisode catchupEpisode) {
        // When offline the tap is refused and false is returned, so the click is reported as not
        // handled.
        if (!PlaybackState.isOnline) {
            showOfflineMessage();
            return false;
        }

        // The whole episode list is stored before playCatchup, so playback can see the episodes
        // next to the one tapped. This assumes currentItem holds a PodcastItem.
        CacheManager.getInstance().setCatchupEpisodes(((PodcastItem) currentItem).catchupEpisodes);
        playCatchup(((PodcastItem) currentItem).id, catchupEpisode, false);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_details_podcast);
            initDetailsView();
        } catch (Throwable e) {
            Logger.error("PodcastDetailsActivity", "onCreate", e);
            showError();
        }
    }

    private void setCatchupData(PodcastItem podcastItem) {
        try {
            View layoutRelated = findViewById(R.id.layoutCatchup);
            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.GONE);
            }

            RecyclerView listRelatedItems = findViewById(R.id.catchupList);
            if (listRelatedItems == null) {
                return;
            }

            listRelatedItems.setVisibility(View.GONE);

            // With no episodes the catchup section stays hidden after the reset above.
            if (podcastItem.catchupEpisodes == null || podcastItem.catchupEpisodes.size() <= 0) {
                return;
            }

            // Each episode takes its podcast id, owner id, title and link from currentItem, and
            // its selection is reset. These fields must be set before the adapter is built.
            for (CatchupEpisode episode : podcastItem.catchupEpisodes) {
                PodcastItem current = (PodcastItem) currentItem;
                episode.podcastId = current.id;
                episode.ownerId = current.ownerId;
                episode.title = current.title;
                episode.link = current.getLink();
                episode.isSelected = false;
            }

            listRelatedItems.setItemAnimator(new DefaultItemAnimator());
            listRelatedItems.setHasFixedSize(false);
            listRelatedItems.setNestedScrollingEnabled(false);
            listRelatedItems.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            // The adapter reports taps to this activity's onItemClick and gets the id of the
            // playing catchup from getPlayingCatchupId.
            final CatchupAdapter relatedAdapter = new CatchupAdapter(podcastItem.catchupEpisodes, this, getPlayingCatchupId());

            listRelatedItems.setAdapter(relatedAdapter);
            listRelatedItems.setVisibility(View.VISIBLE);

            if (layoutRelated != null) {
                layoutRelated.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Logger.error("PodcastDetailsActivity", "setCatchupData", e);
        }
    }
}
