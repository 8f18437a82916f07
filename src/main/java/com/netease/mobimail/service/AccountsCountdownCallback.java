/*
 * Joins the syncs of several accounts. Each onDone counts one finished account, and the outer
 * callback fires once the count reaches the account total; e.g. with three accounts the first two
 * calls only count and the third calls it.
 */
package com.netease.mobimail.service;

class AccountsCountdownCallback implements DoneCallback {

    final BackgroundManager manager;
    final String[] accounts;
    final DoneCallback callback;

    int total;
    int done;

    AccountsCountdownCallback(BackgroundManager manager, String[] accounts, DoneCallback callback) {
        this.manager = manager;
        this.accounts = accounts;
        this.callback = callback;
        this.total = accounts.length;
        this.done = 0;
    }

    @Override
    public synchronized void onDone() {
        ++done;
        if (done >= total && callback != null) {
            callback.onDone();
        }
    }

}
