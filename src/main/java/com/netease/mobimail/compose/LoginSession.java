package com.netease.mobimail.compose;

import android.text.TextUtils;

/**
 * Webmail session from the entry login: the mail host, the session id and the session cookie.
 */
public class LoginSession {
    private final String host;
    private final String sid;
    private final String cookie;

    public LoginSession(String host, String sid, String cookie) {
        this.host = host;
        this.sid = sid;
        this.cookie = cookie;
    }

    public String getHost() {
        return host;
    }

    public String getSid() {
        return sid;
    }

    public String getCookie() {
        return cookie;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(cookie);
    }
}
