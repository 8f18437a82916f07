/*
 * Posted to the main thread by the bridge's alert action, which drops empty text; shows that text
 * in an alert dialog over RegisterActivity with a dismiss-only button.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;

class AlertRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final String text;

    AlertRunnable(RegisterJsBridge bridge, String text) {
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        UiUtils.showAlertDialog(this.bridge.activity, false, null, this.text, new AlertDismissListener(this));
    }
}
