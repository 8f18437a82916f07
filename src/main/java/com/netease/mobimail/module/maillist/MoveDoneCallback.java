/*
 * Callback given to UICommand.moveMails for a flagged list: once the move reports back, it reloads
 * the mail list and resets the toolbar.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.listener.ResultCallback;

class MoveDoneCallback implements ResultCallback {
    final MoveFolderListener parent;

    MoveDoneCallback(MoveFolderListener parent) {
        this.parent = parent;
    }

    @Override
    public void onEvent(Object data) {
        parent.controller.listView.updateMailList();
        parent.controller.resetToolbar();
    }
}
