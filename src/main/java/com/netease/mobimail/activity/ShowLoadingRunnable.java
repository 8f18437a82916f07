/*
 * Posted by the bridge's showLoading action; shows a loading dialog whose message is the page's
 * text, which may be empty.
 */
package com.netease.mobimail.activity;

class ShowLoadingRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final String text;

    ShowLoadingRunnable(RegisterJsBridge bridge, String text) {
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        this.bridge.showLoadingDialog(true, this.text);
    }
}
