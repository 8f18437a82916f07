/*
 * Second step of a per-account sync: once syncMailbox reports done, it runs syncAccountOnce for
 * the same account and hands on the callback it was built with.
 */
package com.netease.mobimail.service;

class AccountSyncCallback implements DoneCallback {

    final BackgroundManager manager;
    final String account;
    final DoneCallback callback;

    AccountSyncCallback(BackgroundManager manager, String account, DoneCallback callback) {
        this.manager = manager;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onDone() {
        manager.syncAccountOnce(account, callback);
    }
}
