/*
 * Runs when the delayed push restart alarm fires: it restarts push only if that restart is still
 * pending, and it always calls the callback.
 */
package com.netease.mobimail.service;

class PushRestartTask implements CallbackRegistrar {

    final BackgroundManager manager;

    PushRestartTask(BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void register(DoneCallback callback) {
        if (manager.restarting) {
            manager.restartPushNow();
        }

        if (callback != null) {
            callback.onDone();
        }
    }
}
