/*
 * Holds the home screen's social links and website settings, read from a server JSON object.
 * fromJson copies each key into its field as a plain string. A missing key gives an empty string,
 * or false for the flag. Any failure while reading is logged and gives null.
 */
package common.radio.core.shared.models.content.items;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * The home screen's socials strip: its title, whether it shows, and the pages it links.
 */
public class ContentItem {

    public String title = "";
    public boolean socialsEnabled;
    public String facebookPage = "";
    public String facebookId = "";
    public String instagramUser = "";
    public String youtubeChannel = "";
    public String whatsAppContact = "";
    public String whatsAppPhone = "";
    public String twitterUser = "";
    public String websiteUrl = "";
    public String websiteTitle = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static ContentItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            ContentItem item = new ContentItem();
            item.title = json.optString("Title", "");
            // optBoolean gives false when SocialsEnabled is absent, so the strip stays off unless
            // the server turns it on.
            item.socialsEnabled = json.optBoolean("SocialsEnabled");
            item.facebookPage = json.optString("FacebookPage", "");
            // Keys must match the server's spelling exactly (FacebookID, not FacebookId), or the
            // field stays empty.
            item.facebookId = json.optString("FacebookID", "");
            item.instagramUser = json.optString("InstagramUser", "");
            item.youtubeChannel = json.optString("YoutubeChannel", "");
            item.whatsAppContact = json.optString("WhatsAppContact", "");
            // The phone number is kept as the server sends it, with no formatting or checks.
            item.whatsAppPhone = json.optString("WhatsAppPhone", "");
            item.twitterUser = json.optString("TwitterUser", "");
            item.websiteUrl = json.optString("WebsiteUrl", "");
            item.websiteTitle = json.optString("WebsiteTitle", "");
            return item;
        } catch (Throwable e) {
            Logger.error("ContentItem", "fromJson", e);
        }
        return null;
    }
}
