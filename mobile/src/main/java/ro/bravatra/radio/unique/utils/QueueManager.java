/*
 * Holds the player's play queue and its current position: either one live item built from the
 * selected station, its stream and the first cached track, or a provider list looked up from a
 * media id. setQueueFromMediaId builds both parallel lists, swaps them in together, tells the
 * listener about the new queue and then calls updateMetadata. updateMetadata publishes the current
 * item's metadata and starts updateMetadataImage when the art URL differs from the last one
 * requested. The download callback publishes again with the bitmap only if the current item still
 * has the same media id. The imageUrl and image fields let later publishes of the same URL carry
 * the bitmap at once.
 */
package ro.bravatra.radio.unique.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

import kit.radio.base.core.playback.QueueListener;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.model.details.items.ScheduleItem;
import kit.radio.core.common.utils.AppUtils;
import lib.app.core.radio.player.schedule.ScheduleManager;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;
import ro.bravatra.radio.unique.App;
import ro.bravatra.radio.unique.images.DownloadImageTask;
import ro.bravatra.radio.unique.services.MusicProvider;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * The play queue: the live station (one item, the default media id) or a provider list, the
 * current item and its metadata, published through the QueueListener.
 */
public class QueueManager {

    /**
     * Prefix of the custom metadata keys read and written here, taken from MusicProvider so both
     * sides use the same key names.
     */
    private static final String PREFIX = MusicProvider.PREFIX;

    private final MusicProvider musicProvider;
    private final Context context;
    private final QueueListener listener;
    /**
     * Parallel to items: entry i has queue id i and describes items.get(i), so the two lists are
     * only ever replaced together.
     */
    private List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
    private List<MediaMetadataCompat> items = new ArrayList<>();
    /**
     * Indexes both lists; the getters check its range, so an out-of-range value yields null
     * instead of throwing.
     */
    private int currentIndex = 0;
    private boolean radio = false;
    /**
     * Passed back into setQueueFromMediaId by resetQueue, so rebuilding the live queue keeps the
     * current restore state.
     */
    private boolean restored = false;
    /**
     * True while setQueueFromMediaId builds a new queue; it is reset on success and in the catch.
     */
    private boolean busy = false;
    /**
     * URL of the last art download started, set before the download ends so the same URL is not
     * fetched again.
     */
    private String imageUrl;
    /**
     * Bitmap from the last download that matched the current item; updateMetadata attaches it
     * while the art URL still equals imageUrl.
     */
    private Bitmap image;

    public QueueManager(MusicProvider musicProvider, Context context, QueueListener listener) {
        this.musicProvider = musicProvider;
        // The application context is kept so the manager does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Builds the queue that holds mediaId and makes it current; restore marks a queue rebuilt
     * without playing.
     */
    public void setQueueFromMediaId(String mediaId, boolean restore) {
        try {
            busy = true;
            restored = restore;
            List<MediaMetadataCompat> newItems = new ArrayList<>();
            String title;
            int index = 0;
            // A null id or the default media id selects the live queue; every other id is looked
            // up in the provider.
            if (mediaId == null || mediaId.equals(AppUtils.getDefaultMediaId())) {
                radio = true;
                newItems.add(buildLive());
                title = context.getString(R.string.player_live);
            } else {
                radio = false;
                // For example, "News|17" gives separator 4, category "News" and id "17"; with no
                // '|', or '|' only at position 0, the whole string is the category and id is "".
                int separator = mediaId.lastIndexOf('|');
                String category = separator > 0 ? mediaId.substring(0, separator) : mediaId;
                String id = separator > 0 ? mediaId.substring(separator + 1) : "";
                // Drops the BY_GENRE prefix and its slash, so the remaining text serves as the
                // lookup key and as the queue title.
                String text = category.startsWith(MusicProvider.BY_GENRE + "/") ? category.substring(MusicProvider.BY_GENRE.length() + 1) : category;
                String key = musicProvider.keyFor(text);
                newItems.addAll(musicProvider.getList(key));
                // Picks the item whose id, after its last '|', equals id; if several match the
                // last one wins, and with no match index stays 0, the first item.
                for (int i = 0; i < newItems.size(); i++) {
                    String itemId = newItems.get(i).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    if (itemId.substring(itemId.lastIndexOf('|') + 1).equals(id)) {
                        index = i;
                    }
                }
                title = text;
            }
            List<MediaSessionCompat.QueueItem> newQueue = new ArrayList<>();
            for (int i = 0; i < newItems.size(); i++) {
                // The queue id is set to the position, which setCurrentQueueItem depends on to
                // find an item.
                newQueue.add(new MediaSessionCompat.QueueItem(newItems.get(i).getDescription(), i));
            }
            items = newItems;
            queue = newQueue;
            currentIndex = index;
            // Cleared before the listener call, so a listener that asks isBusy sees the queue as
            // ready.
            busy = false;
            listener.onQueueUpdated(title, queue, App.alarmMode, false, radio);
            updateMetadata();
        } catch (Throwable e) {
            busy = false;
            Logger.error("QueueManager", "setQueueFromMediaId", e);
        }
    }

    // The live item: the station's stream, with the track on air when the track list holds one.
    MediaMetadataCompat buildLive() {
        Station station = CacheClearer.selectedStation().get();
        StationStream stream = CacheClearer.selectedStream().get();
        String name = station != null ? station.name : context.getString(R.string.app_name);
        String description = station != null ? station.description : "";
        String stationImage = station != null ? station.imageUrl : "";
        // Chooses the selected stream's URL, then the station's first stream, then an empty
        // string.
        String url = stream != null ? stream.url : station != null && !station.streams.isEmpty() ? station.streams.get(0).url : "";
        String title = name;
        String artist = description;
        String image = stationImage;
        long isPubPause = 0;
        long trackId = 0;
        long playlistId = 0;
        // The first cached track is treated as the one on air: its song and artist replace the
        // station name and description, and its image is used only when non-empty.
        ArrayList<RadioTrackLite> tracks = CacheManager.tracksSource().getItems();
        if (!tracks.isEmpty()) {
            RadioTrackLite track = tracks.get(0);
            title = track.song;
            artist = track.artist;
            image = track.image != null && !track.image.isEmpty() ? track.image : stationImage;
            // A track flagged as ad or pause sets this to 1, which labels the item "AD" instead of
            // "LIVE".
            isPubPause = track.isPub || track.isPause ? 1 : 0;
            trackId = track.trackId;
            playlistId = track.playlistId;
        }
        return MusicProvider.metadata(context, AppUtils.getDefaultMediaId(), title, artist, image, url, isPubPause == 1 ? "AD" : "LIVE",
                        name, description, stationImage, R.drawable.radio_large, isPubPause)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putLong(PREFIX + "CUSTOM_METADATA_TRACK_ID", trackId)
                .putLong(PREFIX + "CUSTOM_METADATA_PLAYLIST_ID", playlistId)
                .build();
    }

    public MediaSessionCompat.QueueItem getCurrentMusic() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex) : null;
    }

    public MediaMetadataCompat getCurrentMetadata() {
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /**
     * Moves amount items along a list queue (from the last back to the first); false for the live
     * queue or an empty one.
     */
    public boolean skipQueuePosition(int amount) {
        try {
            if (radio || queue.isEmpty()) {
                return false;
            }
            // Java's % keeps the dividend's sign, so the second modulo makes the index
            // non-negative: with 5 items, 0 and -1 give (-1 + 5) % 5 = 4, and 4 and +1 give 0.
            currentIndex = ((currentIndex + amount) % queue.size() + queue.size()) % queue.size();
            updateMetadata();
            return true;
        } catch (Throwable e) {
            Logger.error("QueueManager", "skipQueuePosition", e);
        }
        return false;
    }

    /**
     * Queue ids equal positions, so this finds the item by id; an unknown id changes nothing and
     * returns false.
     */
    public boolean setCurrentQueueItem(long queueId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getQueueId() == queueId) {
                currentIndex = i;
                updateMetadata();
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes the current item's metadata (the live item is built anew, so a new track shows),
     * with its image once loaded.
     */
    public void updateMetadata() {
        try {
            // The live item is rebuilt on each call so the newest cached track shows.
            if (radio && !items.isEmpty()) {
                items.set(0, buildLive());
            }
            MediaMetadataCompat metadata = getCurrentMetadata();
            if (metadata == null) {
                listener.onMetadataRetrieveError();
                return;
            }
            String url = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // Reuses the cached bitmap when the art URL equals the last one requested.
            if (url != null && url.equals(imageUrl) && image != null) {
                metadata = new MediaMetadataCompat.Builder(metadata).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image).build();
            }
            listener.onMetadataChanged(metadata);
            // A new download starts only for a URL not requested before, so repeated publishes do
            // not refetch the same image.
            if (url != null && !url.equals(imageUrl)) {
                updateMetadataImage();
            }
            // For a list item with a positive schedule id, ScheduleManager is given a show with
            // that id as its current item.
            if (!radio && metadata.getLong(PREFIX + "CUSTOM_METADATA_SCHEDULE_ID") > 0) {
                ScheduleItem show = new ScheduleItem();
                show.id = metadata.getLong(PREFIX + "CUSTOM_METADATA_SCHEDULE_ID");
                ScheduleManager.getInstance().setCurrentItem(show);
            }
        } catch (Throwable e) {
            Logger.error("QueueManager", "updateMetadata", e);
        }
    }

    /**
     * Loads the current item's image and publishes the metadata again with it.
     */
    public void updateMetadataImage() {
        try {
            MediaMetadataCompat metadata = getCurrentMetadata();
            if (metadata == null) {
                return;
            }
            String url = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            imageUrl = url;
            new DownloadImageTask(context, bitmap -> {
                MediaMetadataCompat current = getCurrentMetadata();
                // The download can finish after the current item has changed, so the bitmap is
                // applied only if the media id still matches.
                if (bitmap != null && current != null && mediaId.equals(current.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                    image = bitmap;
                    listener.onMetadataChanged(new MediaMetadataCompat.Builder(current).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap).build());
                }
            }, url, radio ? R.drawable.radio_large : R.drawable.podcast).execute();
        } catch (Throwable e) {
            Logger.error("QueueManager", "updateMetadataImage", e);
        }
    }

    /**
     * Rebuilds the live queue for the station now selected.
     */
    public void resetQueue() {
        try {
            // Clearing the cached art means the new station's image is downloaded even when its
            // URL equals the old one.
            imageUrl = null;
            image = null;
            // Only a live queue is rebuilt; a list queue keeps its items and position.
            if (radio) {
                setQueueFromMediaId(AppUtils.getDefaultMediaId(), restored);
            }
        } catch (Throwable e) {
            Logger.error("QueueManager", "resetQueue", e);
        }
    }

    public int getCurrentPodcastId() {
        MediaMetadataCompat metadata = getCurrentMetadata();
        // Returns -1 for the live queue or when there is no current item.
        return !radio && metadata != null ? (int) metadata.getLong(PREFIX + "CUSTOM_METADATA_PODCAST_ID") : -1;
    }

    public List<MediaSessionCompat.QueueItem> getQueue() {
        return queue;
    }

    public int getQueueSize() {
        return queue.size();
    }

    public boolean isActive() {
        // True only for a non-empty list queue.
        return !radio && !queue.isEmpty();
    }

    public boolean isBusy() {
        return busy;
    }

    /** The live radio is the default item, so an empty queue counts as radio. */
    public boolean isRadio() {
        return radio || queue.isEmpty();
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }
}
