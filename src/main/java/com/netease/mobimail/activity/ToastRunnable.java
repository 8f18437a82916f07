/*
 * Shows the page's toast text with duration 0, which is Toast.LENGTH_SHORT, but only while
 * shouldConfirmQuit is true; otherwise the message is dropped.
 */
package com.netease.mobimail.activity;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final String text;

    ToastRunnable(RegisterJsBridge bridge, String text) {
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        if(this.bridge.activity.shouldConfirmQuit) {
            Toast.makeText(this.bridge.activity, this.text, 0).show();
        }
    }
}
