/*
 * Scale listener that passes its second value to the fragment's setZoom and ignores the first.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.widget.webview.ScaleChangeListener;

/**
 * 缩放监听器
 */
class WidgetScrollListener implements ScaleChangeListener {
    final MailReadFragment fragment;

    WidgetScrollListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScaleChanged(float t, float v) {
        fragment.setZoom(v);
    }
}
