/*
 * Main-thread half of the page's requestSms action; it only calls pauseSync on RegisterActivity.
 */
package com.netease.mobimail.activity;

class RequestSmsRunnable implements Runnable {
    final RegisterJsBridge bridge;

    RequestSmsRunnable(RegisterJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        this.bridge.activity.pauseSync();
    }
}
