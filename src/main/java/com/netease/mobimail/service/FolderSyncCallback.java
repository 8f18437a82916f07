/*
 * Receives the folder batch result of syncMailbox and passes it on. A result of 0 hands a
 * non-empty map to the manager's listener, together with the account held in folder. Every result
 * then calls the done callback, so the sync chain continues.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.PickerCallback;

import java.util.Map;

class FolderSyncCallback implements PickerCallback {

    final BackgroundManager manager;
    final DoneCallback callback;
    final MailAccount folder;

    FolderSyncCallback(BackgroundManager manager, DoneCallback callback, MailAccount folder) {
        this.manager = manager;
        this.callback = callback;
        this.folder = folder;
    }

    @Override
    public void onCancel() {
        // currently we do nothing
    }

    @Override
    public void onPreview(final Object arg0) {
        //忽略
    }

    @Override
    public void onResult(final int result, final Object arg1) {

        switch (result) {
            case 0:
                Map entityMap = (Map) arg1;
                if (manager.listener != null) {

                    // Null or empty maps are not forwarded, so the listener hears only about
                    // actual results.
                    if (entityMap != null && entityMap.size() > 0) {
                        manager.listener.matches(folder, entityMap);
                    }
                }
                if (null != callback) {
                    callback.onDone();
                }
                break;
            default:
                if (null != callback) {
                    callback.onDone();
                }
                break;
        }
    }
}
