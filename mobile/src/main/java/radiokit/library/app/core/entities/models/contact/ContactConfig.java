/*
 * Parses the contact JSON into a flat holder of 21 public strings. Each is read on its own with
 * optString and an empty fallback, so no field is left null. The social rows come as pairs of a
 * display title and the page, user, channel or phone to open. Null input, or any exception while
 * reading, gives null, and the exception is logged.
 */
package radiokit.library.app.core.entities.models.contact;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * The contact screen's rows: address, phones, web, e-mail, share text and social pages.
 */
public class ContactConfig {

    /**
     * The strings start empty, never null, so callers can test a row with isEmpty() without a null
     * check.
     */
    public String address = "";
    public String addressMapUrl = "";
    public String phone = "";
    public String secondPhone = "";
    public String livePhone = "";
    public String websiteTitle = "";
    public String websiteUrl = "";
    public String email = "";
    public String emailSubject = "";
    public String shareMessage = "";
    /**
     * Title and target are read from separate keys, so one of a pair may be set while the other
     * stays empty.
     */
    public String facebookTitle = "";
    public String facebookPage = "";
    public String facebookPageId = "";
    public String instagramTitle = "";
    public String instagramUser = "";
    public String youtubeTitle = "";
    public String youtubeChannel = "";
    public String whatsAppTitle = "";
    public String whatsAppPhone = "";
    public String twitterTitle = "";
    public String twitterUser = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static ContactConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // No key is required: an empty JSON object yields an instance with every field empty.
            ContactConfig item = new ContactConfig();
            item.address = json.optString("Address", "");
            item.addressMapUrl = json.optString("AddressMapUrl", "");
            item.phone = json.optString("Phone", "");
            item.secondPhone = json.optString("SecondPhone", "");
            item.livePhone = json.optString("LivePhone", "");
            item.websiteTitle = json.optString("WebsiteTitle", "");
            item.websiteUrl = json.optString("WebsiteUrl", "");
            item.email = json.optString("Email", "");
            item.emailSubject = json.optString("EmailSubject", "");
            item.shareMessage = json.optString("ShareMessage", "");
            item.facebookTitle = json.optString("FacebookTitle", "");
            item.facebookPage = json.optString("FacebookPage", "");
            // The key spells "ID" in capitals, unlike the field name; a mismatch between key and
            // server JSON leaves the field empty without any error.
            item.facebookPageId = json.optString("FacebookPageID", "");
            item.instagramTitle = json.optString("InstagramTitle", "");
            item.instagramUser = json.optString("InstagramUser", "");
            item.youtubeTitle = json.optString("YoutubeTitle", "");
            item.youtubeChannel = json.optString("YoutubeChannel", "");
            item.whatsAppTitle = json.optString("WhatsAppTitle", "");
            item.whatsAppPhone = json.optString("WhatsAppPhone", "");
            item.twitterTitle = json.optString("TwitterTitle", "");
            item.twitterUser = json.optString("TwitterUser", "");
            return item;
        } catch (Throwable e) {
            // The partial object is discarded and null returned, just as for null input.
            Logger.error("ContactConfig", "fromJson", e);
        }
        return null;
    }
}
