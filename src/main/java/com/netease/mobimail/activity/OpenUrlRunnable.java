/*
 * Posted by the bridge's openUrl action, which drops empty URLs; opens the URL from
 * RegisterActivity through UiUtils.openUrl.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;

class OpenUrlRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final String url;

    OpenUrlRunnable(RegisterJsBridge bridge, String url) {
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public void run() {
        UiUtils.openUrl(this.bridge.activity, this.url);
    }
}
