/*
 * Completion adapter for loadMailsWithSync in syncAccountOnce. Both a result, whatever its code,
 * and a cancel call the done callback, so the account countdown advances either way; previews are
 * ignored.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.listener.PickerCallback;

class SyncCallback implements PickerCallback {

    final BackgroundManager manager;
    final DoneCallback callback;

    SyncCallback(BackgroundManager manager, DoneCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onPreview(final Object arg0) {
        //忽略
    }

    @Override
    public void onResult(final int arg0, final Object arg1) {
        DoneCallback callback = SyncCallback.this.callback;
        if (null != callback) {
            callback.onDone();
        }
    }

    @Override
    public void onCancel() {
        DoneCallback callback = SyncCallback.this.callback;
        if (null != callback) {
            callback.onDone();
        }
    }
}
