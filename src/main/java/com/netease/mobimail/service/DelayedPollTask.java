/*
 * Runs the one-off poll that onDelayPoll schedules. With a network it syncs all accounts and sets
 * the state back to IDLE right away. Without one it marks TIMEOUT, so the next onDelayPoll syncs
 * at once, and it calls the callback itself.
 */
package com.netease.mobimail.service;

import android.util.Log;

import com.netease.mobimail.util.NetworkTypeHelper;

class DelayedPollTask implements CallbackRegistrar {

    final BackgroundManager manager;

    DelayedPollTask(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void register(DoneCallback callback) {
        if (NetworkTypeHelper.getInstance().isConnected()) {
            Log.i("BackgroundManager", "delay poll now");
            manager.syncAll(callback);
            manager.pollState = PollState.IDLE;
        } else {
            manager.pollState = PollState.TIMEOUT;
            if (callback != null)
                callback.onDone();
        }
    }
}
