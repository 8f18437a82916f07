/*
 * Runnable that calls the list view's resetPosition when it runs.
 */
package com.netease.mobimail.module.maillist;

class RefreshTask implements Runnable {

    RefreshTask(MailListView listView) {
        this.listView = listView;
    }
    MailListView listView;

    @Override
    public void run() {
        listView.resetPosition();
    }
}
