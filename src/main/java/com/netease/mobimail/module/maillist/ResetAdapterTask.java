/*
 * Runnable posted 600 ms after deleteMailsAndPickNext starts the removal animation; it switches
 * the adapter's animation state off again, passing position -1.
 */
package com.netease.mobimail.module.maillist;

import com.netease.mobimail.adapter.MailListAdapter;

class ResetAdapterTask implements Runnable {
    final MailListActionHandler controller;
    final MailListAdapter adapter;

    ResetAdapterTask(MailListActionHandler controller, MailListAdapter adapter) {
        this.controller = controller;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.setAnimationState(false, false, -1);
    }
}
