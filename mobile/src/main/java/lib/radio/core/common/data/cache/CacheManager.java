/*
 * Keeps one shared DataSource per string key for the life of the process, created empty on the
 * first request for that key and handed back unchanged on every later one. Each getter builds its
 * key from a fixed prefix and, for filtered lists, a filter id. Getters that build the same key
 * therefore share one list, whatever their name or parameter type. Email templates sit apart, in
 * their own DataHolder.
 */
package lib.radio.core.common.data.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.radio.common.lib.data.holder.DataHolder;
import common.radio.library.core.model.entities.lists.MenuItem;
import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.data.source.DataSource;
import lib.radio.app.core.model.entities.items.FilterItem;
import lib.radio.app.core.model.entities.items.SocialMediaItem;
import lib.radio.common.base.model.entities.details.StationDetails;
import lib.radio.common.base.model.entities.email.EmailTemplate;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.models.config.station.ItemConfig;
import ro.bravatra.radio.shared.model.radio.lite.CatchupEpisode;
import ro.bravatra.radio.shared.model.radio.lite.LiteDjItem;
import ro.bravatra.radio.shared.model.radio.lite.LiteMessage;
import ro.bravatra.radio.shared.model.radio.lite.LiteNewsItem;
import ro.bravatra.radio.shared.model.radio.lite.LitePodcast;
import ro.bravatra.radio.shared.model.radio.lite.LiteScheduleItem;
import ro.bravatra.radio.shared.model.radio.lite.LiteVideo;
import ro.bravatra.radio.shared.model.radio.lite.RadioTrackLite;

/**
 * The app's cached lists. Each list is one DataSource, kept under its own key for the life of the
 * process: the load tasks fill it, the screens show it. A filtered list has one source per filter
 * id; -2 is the home screen's list.
 */
public class CacheManager {

    /**
     * The instance holds no state of its own, since every field is static, so the instance getters
     * and the static getters read the same lists.
     */
    private static final CacheManager instance = new CacheManager();
    /**
     * The map is read and written only inside source(), which is synchronized, so the getters may
     * be called from load threads and the main thread alike.
     */
    private static final HashMap<String, DataSource<?>> sources = new HashMap<>();
    private static final DataHolder<EmailTemplate> emailCache = new DataHolder<>();

    public static CacheManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> DataSource<T> source(String key) {
        DataSource<?> found = sources.get(key);
        if (found == null) {
            found = new DataSource<T>();
            sources.put(key, found);
        }
        return (DataSource<T>) found;
    }

    public ArrayList<Station> getStations() {
        return getStationsCache().getItems();
    }

    /**
     * The catch-up episodes of the podcast or show whose details are open, for the player.
     */
    public void setCatchupEpisodes(ArrayList<CatchupEpisode> episodes) {
        // setItems replaces the whole list, so the episodes of the details screen opened earlier
        // are dropped.
        CacheManager.<CatchupEpisode>source("catchups").setItems(episodes);
    }

    public ArrayList<CatchupEpisode> getCatchupEpisodes() {
        return CacheManager.<CatchupEpisode>source("catchups").getItems();
    }

    public static DataSource<LiteDjItem> getDjs(int filter) {
        // Each filter id gets its own key, for example 5 gives "djs_5", and 0 or -1 give "djs_0"
        // and "djs_-1".
        return source("djs_" + filter);
    }

    public static DataSource<FilterItem> getDjFilters() {
        return source("djs_filters");
    }

    public static DataSource<MenuItem> getMenu() {
        return source("menu");
    }

    /**
     * Keeps the menu as the menu screen rewrote it (titles with the streams label).
     */
    public static void saveMenu(Context context, ArrayList<MenuItem> items) {
        // A failure is logged and not thrown, so the menu screen goes on with its own copy of the
        // items.
        try {
            getMenu().setItems(items);
        } catch (Throwable e) {
            Logger.error("CacheManager", "saveMenu", e);
        }
    }

    public static DataSource<LiteMessage> getMessagesSource() {
        return source("messages");
    }

    public static DataSource<LiteNewsItem> getNewsSource(int filter) {
        return source("news_" + filter);
    }

    public static DataSource<FilterItem> getNewsSecondarySource() {
        return source("news_filters");
    }

    public static DataSource<LiteNewsItem> getSkipNews() {
        return source("news_skip");
    }

    public static DataSource<LiteNewsItem> getHotNews() {
        return source("news_hot");
    }

    public static DataSource<LitePodcast> podcastSource(long filter) {
        // An int filter widens to long, and both print the same digits, so getPodcastSource(3),
        // podcastsFor(3) and podcastSource(3L) all reach "podcasts_3".
        return source("podcasts_" + filter);
    }

    public static DataSource<LitePodcast> getPodcastSource(int filter) {
        return podcastSource(filter);
    }

    public static DataSource<LitePodcast> podcastsFor(long filter) {
        return podcastSource(filter);
    }

    /**
     * The home screen's podcasts, which belong to the selected station.
     */
    public static DataSource<LitePodcast> cachedPodcasts() {
        // The key becomes "podcasts_-2". No filter id above 0 can produce it, so the home list
        // never mixes with a filtered one.
        return podcastSource(-2L);
    }

    public static DataSource<FilterItem> getPodcastSecondarySource() {
        return source("podcasts_filters");
    }

    public static DataSource<SocialMediaItem> getRadiosSource() {
        return source("radios");
    }

    public static DataSource<LiteScheduleItem> scheduleSource(long filter) {
        // Same key scheme as the podcasts: getScheduleItems(4) and scheduleSource(4L) share
        // "schedule_4".
        return source("schedule_" + filter);
    }

    public static DataSource<LiteScheduleItem> getScheduleItems(int filter) {
        return scheduleSource(filter);
    }

    public static DataSource<FilterItem> getScheduleFilters() {
        return source("schedule_filters");
    }

    public static DataSource<LiteVideo> videosSource(long filter) {
        // getVideos(int) reaches the same key through this method.
        return source("videos_" + filter);
    }

    public static DataSource<LiteVideo> getVideos(int filter) {
        return videosSource(filter);
    }

    public static DataSource<FilterItem> getVideoFilters() {
        return source("videos_filters");
    }

    /**
     * The played tracks.
     */
    public static DataSource<RadioTrackLite> tracksSource() {
        return source("tracks");
    }

    /**
     * The favourite tracks.
     */
    public static DataSource<RadioTrackLite> favoriteTracks() {
        // The favourites lists use keys of their own, so "favorites_tracks" never shares items
        // with the played tracks under "tracks".
        return source("favorites_tracks");
    }

    public static DataSource<LitePodcast> favoritePodcasts() {
        return source("favorites_podcasts");
    }

    public static DataSource<LiteScheduleItem> favoriteSchedules() {
        return source("favorites_schedules");
    }

    public static DataSource<LiteVideo> getFavoriteVideos() {
        return source("favorites_videos");
    }

    /**
     * The network's stations; the current item is the station shown.
     */
    public static DataSource<Station> getStationsCache() {
        return source("stations");
    }

    public static DataSource<Station> networksCache() {
        // Another name for the "stations" list; it returns the very same DataSource as
        // getStationsCache().
        return getStationsCache();
    }

    public static DataSource<Station> getNetworkCache() {
        return getStationsCache();
    }

    /**
     * The stations' contact details; the current item is the one shown.
     */
    public static DataSource<StationDetails> getStationDetailsCache() {
        return source("stations_details");
    }

    /**
     * The modules the config enables.
     */
    public static DataSource<ItemConfig> itemsCache() {
        return source("items");
    }

    /**
     * The email templates are held outside the keyed map, in one DataHolder created with the
     * class.
     */
    public static DataHolder<EmailTemplate> getEmailCache() {
        return emailCache;
    }

    /**
     * The alarms kept on the device (AlarmsUtils loads and saves them).
     */
    public static DataSource<shared.radio.app.core.model.alarm.Alarm> getAlarmsSource() {
        return source("alarms");
    }

    public ArrayList<shared.radio.app.core.model.alarm.Alarm> getAlarms() {
        // The same list the static getter holds, not a separate copy kept by this class.
        return getAlarmsSource().getItems();
    }
}
