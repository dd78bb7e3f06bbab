package app.radio.shared.core.tasks.config;

import android.content.Context;

import org.json.JSONObject;

import app.radio.common.lib.model.ads.youtube.YoutubeAdConfig;
import kit.radio.core.common.helpers.PlaybackState;

import common.radio.core.shared.models.content.items.ContentItem;
import common.radio.library.core.model.entities.lists.MenuItem;
import kit.radio.base.core.model.remote.settings.AutoSettings;
import kit.radio.base.core.model.remote.settings.PlayerSettings;
import kit.radio.core.common.helpers.Logger;
import kit.radio.core.common.utils.AppUtils;
import lib.radio.common.base.model.entities.email.EmailTemplate;
import lib.radio.common.core.models.config.info.UnofficialConfig;
import lib.radio.common.core.models.config.station.ItemConfig;
import lib.radio.core.common.data.cache.CacheClearer;
import lib.radio.core.common.data.cache.CacheManager;
import lib.radio.core.common.network.ContentApi;
import lib.radio.core.common.network.ListLoadTask;
import lib.radio.core.common.network.LoadTask;
import lib.radio.core.common.utils.BroadcastUtils;
import lib.radio.shared.app.model.config.settings.AppConfig;
import radiokit.library.app.core.entities.models.contact.ContactConfig;

/**
 * Loads the app's config from the content server into the caches, then sends
 * `…config.update.finish`, after a failure too (the callers send `…config.update.start`), so the
 * screens redraw from the config they have. Without force a cached config is kept.
 */
public class ConfigLoadTask extends LoadTask<Boolean> {

    public static final String ACTION_FINISH = "ro.bravatra.radio.impuls.config.update.finish";

    private final boolean force;

    public ConfigLoadTask(Context context, boolean force) {
        super(context);
        this.force = force;
    }

    @Override
    protected Boolean load() throws Exception {
        if (!force && CacheClearer.getHomeCache().get() != null) {
            return false;
        }
        saveConfig(ContentApi.getObject(context, "config"));
        AppUtils.setConfigDownloaded(context);
        return true;
    }

    @Override
    protected void onResult(Boolean loaded) {
        BroadcastUtils.sendBroadcast(context, ACTION_FINISH);
    }

    @Override
    protected void onFailure(Throwable error, boolean offline) {
        Logger.error("ConfigLoadTask", offline ? "load offline" : "load", error);
        BroadcastUtils.sendBroadcast(context, ACTION_FINISH);
    }

    /**
     * Puts a config (the server's, or the one the app ships) into the caches: the AppConfig with
     * its sections, and its parts Contact, Content, Unofficial, PlayerSettings, AutoSettings,
     * Items, Menu and Email; the YouTube player's key (YoutubeAd) and the ad switches (Ads: Enabled,
     * Enforced, ForceWait).
     */
    public static void saveConfig(JSONObject json) {
        try {
            CacheClearer.contactConfig().set(ContactConfig.fromJson(json.optJSONObject("Contact")));
            CacheClearer.cachedContent().set(ContentItem.fromJson(json.optJSONObject("Content")));
            CacheClearer.unofficialCache().set(UnofficialConfig.fromJson(json.optJSONObject("Unofficial")));
            CacheClearer.playerSettings().set(PlayerSettings.fromJson(json.optJSONObject("PlayerSettings")));
            CacheClearer.autoSettings().set(AutoSettings.fromJson(json.optJSONObject("AutoSettings")));
            CacheManager.itemsCache().setItems(ListLoadTask.parseAll(json.optJSONArray("Items"), ItemConfig::fromJson));
            CacheManager.getMenu().setItems(ListLoadTask.parseAll(json.optJSONArray("Menu"), MenuItem::fromJson));
            CacheManager.getEmailCache().set(EmailTemplate.fromJson(json.optJSONObject("Email")));
            CacheClearer.getHomeCache().set(AppConfig.fromJson(json));
            CacheClearer.youtubeAdConfig().set(YoutubeAdConfig.fromJson(json.optJSONObject("YoutubeAd")));
            JSONObject ads = json.optJSONObject("Ads");
            if (ads != null) {
                PlaybackState.adsEnabled = ads.optBoolean("Enabled", true);
                PlaybackState.adsEnforced = ads.optBoolean("Enforced");
                PlaybackState.forceWaitAd = ads.optBoolean("ForceWait");
            }
        } catch (Throwable e) {
            Logger.error("ConfigLoadTask", "saveConfig", e);
        }
    }
}
