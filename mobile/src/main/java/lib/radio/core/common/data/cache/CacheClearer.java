package lib.radio.core.common.data.cache;

import android.content.Context;

import java.util.HashMap;

import app.radio.common.lib.data.holder.DataHolder;
import app.radio.common.lib.model.ads.campaign.video.VideoAd;
import app.radio.common.lib.model.ads.youtube.YoutubeAdConfig;
import core.app.lib.base.network.responses.content.ads.PrimaryAdItem;
import core.app.lib.base.network.responses.content.ads.SecondaryAdItem;
import lib.app.shared.core.data.model.ads.config.AdItemImpl;
import lib.radio.common.core.model.ads.custom.items.GeneralAd;
import lib.radio.common.core.model.ads.custom.items.StartupAd;
import base.radio.app.core.model.config.details.VideoInfo;
import common.radio.core.shared.models.content.items.ContentItem;
import common.radio.library.core.model.entities.lists.StreamsInfo;
import core.android.app.base.entities.favorites.model.FavoriteState;
import kit.radio.base.core.model.remote.settings.AutoSettings;
import kit.radio.base.core.model.remote.settings.PlayerSettings;
import kit.radio.core.common.entities.backend.dto.SetupData;
import kit.radio.core.common.helpers.Logger;
import lib.radio.app.core.model.entities.users.BanStatus;
import lib.radio.common.base.model.entities.stations.Station;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.shared.app.model.config.settings.AppConfig;
import radiokit.library.app.core.entities.models.contact.ContactConfig;
import shared.radio.app.core.model.station.entity.StationStream;

/**
 * The app's cached single values (the config, the selected station and stream, the settings, …),
 * each in its own holder, and the cached details of single items, which the clear operations drop
 * so that the next load fetches them again.
 */
public class CacheClearer {

    private static final CacheClearer instance = new CacheClearer();

    private static final DataHolder<AppConfig> config = new DataHolder<>();
    private static final DataHolder<ContactConfig> contactConfig = new DataHolder<>();
    private static final DataHolder<ContentItem> content = new DataHolder<>();
    private static final DataHolder<core.app.lib.base.network.responses.content.ads.AdItem> adItem = new DataHolder<>();
    private static final DataHolder<StreamsInfo> streamsInfo = new DataHolder<>();
    private static final DataHolder<BanStatus> banStatus = new DataHolder<>();
    private static final DataHolder<Station> station = new DataHolder<>();
    private static final DataHolder<StationStream> stream = new DataHolder<>();
    private static final DataHolder<UnofficialConfig> unofficial = new DataHolder<>();
    private static final DataHolder<PlayerSettings> playerSettings = new DataHolder<>();
    private static final DataHolder<AutoSettings> autoSettings = new DataHolder<>();
    private static final DataHolder<VideoInfo> videoInfo = new DataHolder<>();
    private static final DataHolder<FavoriteState> favorite = new DataHolder<>();
    private static final DataHolder<Object> currentTrack = new DataHolder<>();
    private static final DataHolder<SetupData> setupData = new DataHolder<>();
    private static final HashMap<String, DataHolder<Object>> details = new HashMap<>();

    public static CacheClearer getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return config.get();
    }

    public ContactConfig getContactConfig() {
        return contactConfig.get();
    }

    public ContentItem getContent() {
        return content.get();
    }

    /**
     * The app's config (AppConfig), which also holds the home screen's titles.
     */
    public static DataHolder<AppConfig> getHomeCache() {
        return config;
    }

    public static DataHolder<ContactConfig> contactConfig() {
        return contactConfig;
    }

    /**
     * The selected station's content (the home screen's socials); it is cleared when the station
     * changes.
     */
    public static DataHolder<ContentItem> cachedContent() {
        return content;
    }

    public static DataHolder<StreamsInfo> getStreamsInfo() {
        return streamsInfo;
    }

    /**
     * Whether this device may post messages.
     */
    public static DataHolder<BanStatus> getBanStatus() {
        return banStatus;
    }

    public static DataHolder<Station> selectedStation() {
        return station;
    }

    public static DataHolder<StationStream> selectedStream() {
        return stream;
    }

    public static DataHolder<UnofficialConfig> unofficialCache() {
        return unofficial;
    }

    /**
     * The ad the playback service shows on its own screen.
     */
    public static DataHolder<core.app.lib.base.network.responses.content.ads.AdItem> adItem() {
        return adItem;
    }

    public static DataHolder<PlayerSettings> playerSettings() {
        return playerSettings;
    }

    public static DataHolder<AutoSettings> autoSettings() {
        return autoSettings;
    }

    /**
     * What the server says about this app's setup (an update required).
     */
    public static DataHolder<SetupData> setupData() {
        return setupData;
    }

    /**
     * The video whose details are open.
     */
    public static DataHolder<VideoInfo> currentDetails() {
        return videoInfo;
    }

    /**
     * Whether the item that plays now is a favourite.
     */
    public static DataHolder<FavoriteState> getCurrentFavorite() {
        return favorite;
    }

    /**
     * The track that plays now (RadioTrackLite).
     */
    @SuppressWarnings("unchecked")
    public static <T> DataHolder<T> getCurrentTrackCache() {
        return (DataHolder<T>) currentTrack;
    }

    /**
     * The cached details of one item; kind is one of "dj", "news", "podcast", "schedule",
     * "common" (what a podcast and a show share), "track", "video", "catchup".
     */
    public static synchronized DataHolder<Object> details(String kind, long id) {
        String key = kind + "_" + id;
        DataHolder<Object> holder = details.get(key);
        if (holder == null) {
            holder = new DataHolder<>();
            details.put(key, holder);
        }
        return holder;
    }

    private static synchronized void clear(String kind, long id) {
        try {
            details.remove(kind + "_" + id);
        } catch (Throwable e) {
            Logger.error("CacheClearer", "clear", e);
        }
    }

    public static void clearDjCache(Context context, long id) {
        clear("dj", id);
    }

    public static void clearNewsCache(Context context, long id) {
        clear("news", id);
    }

    public static void clearPodcastCache(Context context, long id) {
        clear("podcast", id);
    }

    public static void clearCommonCache(Context context, long id) {
        clear("common", id);
    }

    public static void clearScheduleCache(Context context, long id) {
        clear("schedule", id);
    }

    public static void clearTrackDetails(Context context, long id) {
        clear("track", id);
    }

    public static void clearVideoDetails(Context context, long id) {
        clear("video", id);
    }

    public static void clearTrack(Context context, long id) {
        clearTrackDetails(context, id);
    }

    public static void clearPodcast(Context context, long id) {
        clearPodcastCache(context, id);
    }

    public static void clearCatchup(Context context, long id) {
        clear("catchup", id);
    }

    public static void clearSchedule(Context context, long id) {
        clearScheduleCache(context, id);
    }

    /**
     * The alarm being previewed (id 1), which is never saved.
     */
    public static DataHolder<shared.radio.app.core.model.alarm.Alarm> previewAlarm() {
        return previewAlarm;
    }

    public void put(shared.radio.app.core.model.alarm.Alarm alarm) {
        previewAlarm.set(alarm);
    }

    private static final DataHolder<shared.radio.app.core.model.alarm.Alarm> previewAlarm = new DataHolder<>();

    private static final DataHolder<GeneralAd> generalAd = new DataHolder<>();
    private static final DataHolder<StartupAd> startupAd = new DataHolder<>();
    private static final DataHolder<PrimaryAdItem> primarySlot = new DataHolder<>();
    private static final DataHolder<PrimaryAdItem> fallbackPrimarySlot = new DataHolder<>();
    private static final DataHolder<SecondaryAdItem> secondarySlot = new DataHolder<>();
    private static final DataHolder<SecondaryAdItem> fallbackSecondarySlot = new DataHolder<>();
    private static final DataHolder<AdItemImpl> videoAdFile = new DataHolder<>();
    private static final DataHolder<VideoAd> videoAd = new DataHolder<>();
    private static final DataHolder<YoutubeAdConfig> youtubeAdConfig = new DataHolder<>();

    /** The general ad (GeneralAdActivity). */
    public static DataHolder<GeneralAd> general() {
        return generalAd;
    }

    /** The ad shown at the app's start (GeneralAdActivity). */
    public static DataHolder<StartupAd> startup() {
        return startupAd;
    }

    /** The four slots of MediaAdActivity, in the order it looks through them. */
    public static DataHolder<PrimaryAdItem> primarySlot() {
        return primarySlot;
    }

    public static DataHolder<PrimaryAdItem> fallbackPrimarySlot() {
        return fallbackPrimarySlot;
    }

    public static DataHolder<SecondaryAdItem> secondarySlot() {
        return secondarySlot;
    }

    public static DataHolder<SecondaryAdItem> fallbackSecondarySlot() {
        return fallbackSecondarySlot;
    }

    /** The video-file ad (VideoAdActivity). */
    public static DataHolder<AdItemImpl> videoFileAd() {
        return videoAdFile;
    }

    /** The YouTube ad (YoutubeAdActivity). */
    public static DataHolder<VideoAd> currentVideoAd() {
        return videoAd;
    }

    /** The YouTube player's developer key, from the config. */
    public static DataHolder<YoutubeAdConfig> youtubeAdConfig() {
        return youtubeAdConfig;
    }
}
