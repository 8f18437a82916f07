package com.netease.mobimail.widget.webview;

/**
 * Told each time a MailWebView scrolls.
 */
public interface UpdateListener {
    void onUpdate();
}
