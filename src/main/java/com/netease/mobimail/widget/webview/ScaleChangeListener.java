package com.netease.mobimail.widget.webview;

/**
 * Told when the page zoom of a MailWebView changes, with the old and the new scale.
 */
public interface ScaleChangeListener {
    void onScaleChanged(float oldScale, float newScale);
}
