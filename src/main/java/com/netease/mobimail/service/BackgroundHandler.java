/*
 * Runs BackgroundManager work on its handler. Message 2 carries a push action code for
 * onPushAction. Message 1 carries an account email to sync, and pollTimer is held from acquire
 * until HandlerDoneCallback releases it when syncMailbox finishes.
 */
package com.netease.mobimail.service;

import android.os.Handler;
import android.os.Message;

class BackgroundHandler extends Handler {

    final BackgroundManager manager;

    BackgroundHandler(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            manager.onPushAction((Integer)msg.obj);
        } else if (msg.what == 1) {
            manager.pollTimer.acquire();

            final HandlerDoneCallback callback = new HandlerDoneCallback(this);
            manager.syncMailbox((String)msg.obj, callback);
        } else {
            super.handleMessage(msg);
        }
    }
}
