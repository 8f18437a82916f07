/*
 * Releases the pollTimer that BackgroundHandler acquired before a single-account sync.
 */
package com.netease.mobimail.service;

class HandlerDoneCallback implements DoneCallback {

    final BackgroundHandler handler;

    HandlerDoneCallback(BackgroundHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDone() {
        handler.manager.pollTimer.release();
    }
}
