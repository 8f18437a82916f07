/*
 * Pairs a user-agent string with a URL, read from and written to the JSON keys ua and url;
 * PushMessage builds its action list from these.
 */
package com.netease.mobimail.model.ad;

import com.netease.mobimail.db.entity.JsonModel;
import com.netease.mobimail.error.MailException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgentAction extends JsonModel {
    /**
     * Both fields default to empty strings, so a fresh instance writes both keys with empty values
     * rather than leaving them out.
     */
    private String userAgent = "";
    private String url = "";

    public String getUrl() {
        return this.url;
    }

    public UserAgentAction() {
    }

    @Override
    public void parseJson(JSONObject json) throws MailException {
        try {
            // Both keys are required: getString throws when either is missing, and userAgent may
            // already have been replaced when url then fails.
            this.userAgent = json.getString("ua");
            this.url = json.getString("url");
        } catch (JSONException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public JSONObject toJson(JSONObject json) {
        try {
            json.put("ua", this.userAgent);
            json.put("url", this.url);
            return json;
        } catch (JSONException ex) {
            throw sneakyThrow(wrapException(ex));
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
