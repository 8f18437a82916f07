/*
 * Result callback that ignores its data and clears the list view's resyncTask reference, so the
 * list no longer holds that task.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.listener.ResultCallback;

class ClearCallbackListener implements ResultCallback {

    MailListView listView;

    ClearCallbackListener(MailListView listView) {
        this.listView = listView;
    }

    @Override
    public void onEvent(Object data) {
        listView.resyncTask = null;
    }

}
