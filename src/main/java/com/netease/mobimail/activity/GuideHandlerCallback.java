package com.netease.mobimail.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Callback of GuideActivity's handler. The page only posts runnables to it (the delayed entry),
 * so messages are left to the handler's default handling.
 */
class GuideHandlerCallback implements Handler.Callback {
    final GuideActivity activity;

    GuideHandlerCallback(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
