/*
 * Handles the page's quit action on the main thread: when confirmation is requested it shows the
 * activity's quit dialog; otherwise it hides the soft keyboard from the web view and finishes
 * RegisterActivity at once.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.util.UiUtils;

class QuitRunnable implements Runnable {
    final RegisterJsBridge bridge;

    final boolean needConfirm;

    QuitRunnable(RegisterJsBridge bridge, boolean needConfirm) {
        this.bridge = bridge;
        this.needConfirm = needConfirm;
    }

    @Override
    public void run() {
        if(this.needConfirm) {
            this.bridge.activity.showQuitDialog();
        }
        else {
            UiUtils.hideSoftKeyboard(this.bridge.activity, this.bridge.activity.webView);
            this.bridge.activity.finish();
        }
    }
}
