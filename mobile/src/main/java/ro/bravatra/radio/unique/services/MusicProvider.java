/*
 * Keeps playable lists of MediaMetadataCompat by key and serves them as a media browse tree and as
 * a text search. Podcasts, schedule items and cached catch-up episodes go through build and
 * metadata into a list, and put stores it and marks the key loaded. retrieveMediaAsync fetches the
 * recent podcasts once, from the cache or the content server, into "home", then marks "auto" as a
 * loaded sentinel. getChildren maps a browse id back to a key and lists that key's items, and
 * search walks every stored list. The synchronized methods guard the two collections.
 */
package ro.bravatra.radio.unique.services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.base.utils.CommonUtils;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.LoadTask;
import ro.bravatra.radio.impuls.R;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;

/**
 * The playable lists of the service, by key ("auto" marks the loaded catalogue; "list", "home",
 * "favsPodcasts", "favsSchedule", "catchupPodcast", "catchupSchedule"), the browse tree built from
 * them and the search over them. An item's media id is "__BY_GENRE__/key|id".
 */
public class MusicProvider {

    /**
     * Prefix of the app's custom metadata keys.
     */
    public static final String PREFIX = "ro.bravatra.radio.impuls.";
    public static final String ROOT = "__ROOT__";
    public static final String BY_GENRE = "__BY_GENRE__";
    /**
     * The favourite nodes map to "favsPodcasts" and "favsSchedule" in getChildren, not through
     * keyFor.
     */
    public static final String FAV_PODCAST = "__BY_GENRE_FAV_PODCAST__";
    public static final String FAV_SCHEDULE = "__BY_GENRE_FAV_SCHEDULE__";

    private final Context context;
    /**
     * Insertion order is kept, so search visits lists in the order their keys were first stored.
     */
    private final Map<String, List<MediaMetadataCompat>> lists = new LinkedHashMap<>();
    /**
     * Keys stored since the last clear, including the empty "auto" sentinel.
     */
    private final Set<String> loaded = new HashSet<>();

    public interface Callback {
        /**
         * success is false only when the catalogue load fails.
         */
        void onMusicCatalogReady(boolean success);
    }

    public MusicProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized boolean isLoaded(String key) {
        return loaded.contains(key);
    }

    public synchronized void clear() {
        lists.clear();
        loaded.clear();
    }

    public synchronized List<MediaMetadataCompat> getList(String key) {
        List<MediaMetadataCompat> list = lists.get(key);
        // A missing key yields a fresh empty list; an existing key returns the stored list object
        // itself, not a copy.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * The list key a media id's category text names: the localized names of the browse nodes, a key
     * itself, or "list" for any other text.
     */
    public String keyFor(String text) {
        try {
            // Localized node titles come first; for example, the recent-podcasts title maps to
            // "home".
            if (text.equalsIgnoreCase(context.getString(R.string.auto_podcasts_recent))) {
                return "home";
            } else if (text.equalsIgnoreCase(context.getString(R.string.auto_podcasts_favs_schedule))) {
                return "favsSchedule";
            } else if (text.equalsIgnoreCase(context.getString(R.string.auto_podcasts_favs_podcast))) {
                return "favsPodcasts";
            }
            // Then the raw keys, case-insensitively, so "CATCHUPPODCAST" gives "catchupPodcast".
            for (String key : new String[]{"home", "favsSchedule", "favsPodcasts", "catchupPodcast", "catchupSchedule"}) {
                if (key.equalsIgnoreCase(text)) {
                    return key;
                }
            }
        } catch (Throwable e) {
            // A null text throws here and so also ends in "list".
            Logger.error("MusicProvider", "keyFor", e);
        }
        return "list";
    }

    public void setPodcasts(ArrayList<LitePodcast> podcasts, String key) {
        try {
            List<MediaMetadataCompat> items = new ArrayList<>();
            for (LitePodcast podcast : podcasts) {
                // Subtitle is the category, genre "PODCAST", plus the podcast id and its
                // providerId under the category key.
                items.add(build(key, podcast.id, podcast.title, podcast.category, podcast.imageUrl, podcast.audioUrl, "PODCAST")
                        .putLong(PREFIX + "CUSTOM_METADATA_PODCAST_ID", podcast.id)
                        .putLong(PREFIX + "CUSTOM_METADATA_PODCAST_CATEGORY_ID", podcast.providerId).build());
            }
            // Replaces the whole list; an empty input still stores an empty list and marks the key
            // loaded.
            put(key, items);
        } catch (Throwable e) {
            Logger.error("MusicProvider", "setPodcasts", e);
        }
    }

    public void setSchedules(ArrayList<LiteScheduleItem> schedules, String key) {
        try {
            List<MediaMetadataCompat> items = new ArrayList<>();
            for (LiteScheduleItem item : schedules) {
                // Subtitle is the DJ; genre "SCHEDULE".
                items.add(build(key, item.id, item.title, item.dj, item.imageUrl, item.audioUrl, "SCHEDULE")
                        .putLong(PREFIX + "CUSTOM_METADATA_SCHEDULE_ID", item.id).build());
            }
            put(key, items);
        } catch (Throwable e) {
            Logger.error("MusicProvider", "setSchedules", e);
        }
    }

    /**
     * Fills key from the catch-up episodes of the open podcast or show; each names the podcast
     * (podcast true) or the show it belongs to.
     */
    public void loadCatchup(String key, boolean podcast) {
        try {
            List<MediaMetadataCompat> items = new ArrayList<>();
            for (CatchupEpisode episode : CacheManager.getInstance().getCatchupEpisodes()) {
                // Episodes carry no subtitle or image, so empty strings are used. podcastId is
                // stored under the podcast or the schedule key, according to the flag.
                items.add(build(key, episode.id, episode.title, "", "", episode.audioUrl, "CATCHUP")
                        .putLong(PREFIX + "CUSTOM_METADATA_CATCHUP_ID", episode.id)
                        .putLong(PREFIX + (podcast ? "CUSTOM_METADATA_PODCAST_ID" : "CUSTOM_METADATA_SCHEDULE_ID"), episode.podcastId).build());
            }
            put(key, items);
        } catch (Throwable e) {
            Logger.error("MusicProvider", "loadCatchup", e);
        }
    }

    private synchronized void put(String key, List<MediaMetadataCompat> items) {
        lists.put(key, items);
        loaded.add(key);
    }

    private MediaMetadataCompat.Builder build(String key, long id, String title, String subtitle, String image, String url, String genre) {
        // Stop title, subtitle and image equal the play ones; the fallback image is the podcast
        // drawable and the last value is 0. For example, podcast 42 in "home" gets buildId("42",
        // BY_GENRE, "home").
        return metadata(context, CommonUtils.buildId(String.valueOf(id), BY_GENRE, key), title, subtitle, image, url, genre,
                title, subtitle, image, R.drawable.podcast, 0);
    }

    /**
     * An item's metadata with the app's custom keys: what it shows while it plays (title, artist,
     * image), buffers and stops (stopTitle, stopSubtitle, stopImage).
     */
    public static MediaMetadataCompat.Builder metadata(Context context, String mediaId, String title, String artist, String image, String url, String genre,
                                                       String stopTitle, String stopSubtitle, String stopImage, int defaultImageRes, long isPubPause) {
        // While buffering, the title is stopTitle and the subtitle is the localized buffering
        // text.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, image)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_TITLE_ON_PLAY", title)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_TITLE_ON_BUFFERING", stopTitle)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_TITLE_ON_STOP", stopTitle)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_SUBTITLE_ON_PLAY", artist)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_SUBTITLE_ON_BUFFERING", context.getString(R.string.player_buffering))
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_SUBTITLE_ON_STOP", stopSubtitle)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_IMAGE_PLAY", image)
                .putString(PREFIX + "CUSTOM_METADATA_TRACK_IMAGE_STOP", stopImage)
                .putLong(PREFIX + "CUSTOM_METADATA_TRACK_IMAGE_DEFAULT_RESOURCE", defaultImageRes)
                .putLong(PREFIX + "CUSTOM_METADATA_ISPUB_ISPAUSE", isPubPause);
    }

    /**
     * The browse tree: the root holds the live station and the three podcast nodes.
     */
    public List<MediaBrowserCompat.MediaItem> getChildren(String mediaId) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        try {
            if (ROOT.equals(mediaId)) {
                // The live entry is listed only when a station is selected; it uses the app's
                // default media id.
                Station station = CacheClearer.selectedStation().get();
                if (station != null) {
                    children.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(AppUtils.getDefaultMediaId()).setTitle(station.name)
                            .setSubtitle(station.description).build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
                children.add(node(BY_GENRE + "/home", R.string.auto_podcasts_recent));
                children.add(node(FAV_PODCAST, R.string.auto_podcasts_favs_podcast));
                children.add(node(FAV_SCHEDULE, R.string.auto_podcasts_favs_schedule));
            } else {
                // "__BY_GENRE__/home" gives keyFor("home") = "home", and "__BY_GENRE__/xyz" gives
                // "list". Any other id gives null, so no children.
                String key = FAV_PODCAST.equals(mediaId) ? "favsPodcasts" : FAV_SCHEDULE.equals(mediaId) ? "favsSchedule"
                        : mediaId != null && mediaId.startsWith(BY_GENRE + "/") ? keyFor(mediaId.substring(BY_GENRE.length() + 1)) : null;
                if (key != null) {
                    for (MediaMetadataCompat item : getList(key)) {
                        // Every list item is playable; only the nodes below are browsable.
                        children.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("MusicProvider", "getChildren", e);
        }
        return children;
    }

    private MediaBrowserCompat.MediaItem node(String id, int title) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId(id)
                .setTitle(context.getString(title)).build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Loads the catalogue (the recent podcasts) once, then reports on the main thread.
     */
    public void retrieveMediaAsync(Callback callback) {
        try {
            // The "auto" sentinel makes later calls report success without loading.
            if (isLoaded("auto")) {
                callback.onMusicCatalogReady(true);
                return;
            }
            new LoadTask<ArrayList<LitePodcast>>(context) {
                @Override
                protected ArrayList<LitePodcast> load() throws Exception {
                    // Uses the cached podcasts when there are any. Otherwise it fetches page 1
                    // from the content server, skips entries that fromJson turns into null, and
                    // caches the result for next time.
                    ArrayList<LitePodcast> podcasts = CacheManager.podcastsFor(-2L).getItems();
                    if (podcasts.isEmpty()) {
                        JSONArray items = ContentApi.getObject(context, "list/podcasts?page=1").getJSONArray("Items");
                        for (int i = 0; i < items.length(); i++) {
                            LitePodcast podcast = LitePodcast.fromJson(items.optJSONObject(i));
                            if (podcast != null) {
                                podcasts.add(podcast);
                            }
                        }
                        CacheManager.podcastsFor(-2L).setItems(podcasts);
                    }
                    return podcasts;
                }

                @Override
                protected void onResult(ArrayList<LitePodcast> podcasts) {
                    // "home" is filled before "auto" is marked, so a caller that sees success
                    // finds the list ready.
                    setPodcasts(podcasts, "home");
                    put("auto", new ArrayList<>());
                    callback.onMusicCatalogReady(true);
                }

                @Override
                protected void onFailure(Throwable error, boolean offline) {
                    // "auto" stays unmarked on failure, so the next call tries again.
                    callback.onMusicCatalogReady(false);
                }
            }.execute();
        } catch (Throwable e) {
            Logger.error("MusicProvider", "retrieveMediaAsync", e);
        }
    }

    /**
     * Adds to results the loaded items whose title or subtitle holds the query, each once.
     */
    public void search(String query, Bundle extras, ArrayList<MediaBrowserCompat.MediaItem> results, Object unused) {
        try {
            // A null query becomes "", which every text contains, so every item matches.
            String text = query != null ? query.toLowerCase() : "";
            Set<String> found = new HashSet<>();
            // Walks a copy of the keys; each list is fetched through the synchronized getList.
            for (String key : new ArrayList<>(lists.keySet())) {
                for (MediaMetadataCompat item : getList(key)) {
                    MediaDescriptionCompat description = item.getDescription();
                    String title = String.valueOf(description.getTitle()).toLowerCase();
                    String subtitle = String.valueOf(description.getSubtitle()).toLowerCase();
                    // found holds media ids, so an item stored in several lists is added once,
                    // from the first list visited.
                    if ((title.contains(text) || subtitle.contains(text)) && found.add(description.getMediaId())) {
                        results.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error("MusicProvider", "search", e);
        }
    }
}
