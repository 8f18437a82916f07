/*
 * Posted by the bridge's hideLoading action; dismisses the loading dialog if one is showing.
 */
package com.netease.mobimail.activity;

class HideLoadingRunnable implements Runnable {
    final RegisterJsBridge bridge;

    HideLoadingRunnable(RegisterJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        this.bridge.showLoadingDialog(false, null);
    }
}
