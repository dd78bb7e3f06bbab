/*
 * Every call builds a fresh settings holder from one JSON object. Each string is read with
 * optString, falling back to empty. Sections are parsed element by element through DisplayConfig,
 * and entries it rejects are dropped. Callers get a filled object or null, so they must check for
 * null.
 */
package lib.radio.shared.app.model.config.settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import core.app.shared.base.models.config.display.DisplayConfig;
import kit.radio.core.common.helpers.Logger;

/**
 * The app's config from the content server: the section titles, texts and links, and the
 * sections' display settings.
 */
public class AppConfig {

    /**
     * The strings start empty rather than null, so screens can read them without a null check even
     * when the server omits a key.
     */
    public String tracksTitle = "";
    public String podcastsTitle = "";
    public String videosTitle = "";
    public String scheduleTitle = "";
    public String skipNewsTitle = "";
    public String hotNewsTitle = "";
    public String unofficialTitle = "";
    public String unofficialSummary = "";
    public String shareMessage = "";
    public String privacyUrl = "";
    public String termsUrl = "";
    public String authorUrl = "";
    public String menuHeaderImage = "";
    public String menuHeaderLink = "";
    /**
     * Holds only the entries DisplayConfig.fromJson accepted, in server order; an absent or empty
     * array leaves it empty, never null.
     */
    public ArrayList<DisplayConfig> sections = new ArrayList<>();

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static AppConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AppConfig config = new AppConfig();
            config.tracksTitle = json.optString("TracksTitle", "");
            config.podcastsTitle = json.optString("PodcastsTitle", "");
            config.videosTitle = json.optString("VideosTitle", "");
            config.scheduleTitle = json.optString("ScheduleTitle", "");
            config.skipNewsTitle = json.optString("SkipNewsTitle", "");
            config.hotNewsTitle = json.optString("HotNewsTitle", "");
            config.unofficialTitle = json.optString("UnofficialTitle", "");
            config.unofficialSummary = json.optString("UnofficialSummary", "");
            config.shareMessage = json.optString("ShareMessage", "");
            config.privacyUrl = json.optString("PrivacyUrl", "");
            config.termsUrl = json.optString("TermsUrl", "");
            config.authorUrl = json.optString("AuthorUrl", "");
            config.menuHeaderImage = json.optString("MenuHeaderImage", "");
            config.menuHeaderLink = json.optString("MenuHeaderLink", "");
            // optJSONArray gives null when "Sections" is missing or not an array; the loop checks
            // that before length(), so such a config simply has no sections.
            JSONArray sections = json.optJSONArray("Sections");
            for (int i = 0; sections != null && i < sections.length(); i++) {
                // Any element for which DisplayConfig.fromJson returns null is skipped, so an
                // array of three with one such element leaves two sections, in their original
                // order.
                DisplayConfig section = DisplayConfig.fromJson(sections.optJSONObject(i));
                if (section != null) {
                    config.sections.add(section);
                }
            }
            return config;
        } catch (Throwable e) {
            // A failure anywhere discards the partly filled config and returns null, the same as
            // null input, so callers can't tell the two apart.
            Logger.error("AppConfig", "fromJson", e);
        }
        return null;
    }
}
