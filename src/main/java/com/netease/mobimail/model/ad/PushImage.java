/*
 * Describes one image in a push message: a URL, a name, a local file path, a position and a frame
 * interval. It converts to and from JSON, and PushMessage passes PushImage.class to
 * JsonUtils.fromJsonArray to read its imgs array into these objects.
 */
package com.netease.mobimail.model.ad;

import com.netease.mobimail.db.entity.JsonModel;
import com.netease.mobimail.error.MailException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushImage extends JsonModel {
    private String url;
    private String name;
    private String localPath;
    private int position;
    private int frameInterval;

    /**
     * Strings start empty and numbers start at 0, so any optional key missing from the parsed JSON
     * leaves these values in place.
     */
    public PushImage() {
        this.url = "";
        this.name = "";
        this.localPath = "";
        this.position = 0;
        this.frameInterval = 0;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void parseJson(JSONObject json) throws MailException {
        try {
            // name and url are required: getString throws JSONException if either is missing, and
            // that exception is rethrown through wrapException; name may already have been
            // overwritten by the time url fails.
            this.name = json.getString("name");
            this.url = json.getString("url");
            // localPath, position and frameInterval are optional, and has() guards each so that
            // absence is not an error; a present value of the wrong type still throws, e.g. a
            // non-numeric position.
            if (json.has("localPath")) {
                this.localPath = json.getString("localPath");
            }

            if (json.has("position")) {
                this.position = json.getInt("position");
            }

            if (json.has("frameInterval")) {
                this.frameInterval = json.getInt("frameInterval");
            }

        } catch (JSONException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public JSONObject toJson(JSONObject json) {
        try {
            // Every field is written, optional ones included at their current values, so the
            // result carries every key that parseJson reads.
            json.put("name", this.name);
            json.put("url", this.url);
            json.put("localPath", this.localPath);
            json.put("position", this.position);
            json.put("frameInterval", this.frameInterval);
            return json;
        } catch (JSONException ex) {
            // JSONException is checked but toJson does not declare it, so the wrapped exception
            // escapes through sneakyThrow, which never returns.
            throw sneakyThrow(wrapException(ex));
        }
    }

    public String getName() {
        return this.name;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return this.position;
    }

    public int getFrameInterval() {
        return this.frameInterval;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
