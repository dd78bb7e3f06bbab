package lib.radio.common.base.model.entities.email;

import org.json.JSONObject;

import kit.radio.core.common.helpers.Logger;

/**
 * The template of a contact e-mail.
 */
public class EmailTemplate {

    public String subject = "";

    /**
     * Returns null for null input; missing keys keep their defaults.
     */
    public static EmailTemplate fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            EmailTemplate item = new EmailTemplate();
            item.subject = json.optString("Subject", "");
            return item;
        } catch (Throwable e) {
            Logger.error("EmailTemplate", "fromJson", e);
        }
        return null;
    }
}
