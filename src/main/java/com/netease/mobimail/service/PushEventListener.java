/*
 * Reacts to account events from UICommand: each event forces an immediate push reconnect, and
 * action 1 also queues a sync of that account ten seconds later.
 */
package com.netease.mobimail.service;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.listener.ItemSelectListener;

class PushEventListener implements ItemSelectListener {

    final BackgroundManager manager;

    PushEventListener(final BackgroundManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAccountEvent(MailAccount account, int action) {
        //再触发一次强制重连
        manager.onPushAction(0);

        if (1 == action) {
            //延时同步
            manager.requestSyncDelayed(account);
        }
    }
}
