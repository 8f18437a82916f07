/*
 * Runnable that asks the list's footerManager to resume loading when it runs.
 */
package com.netease.mobimail.module.maillist;

class FooterRefreshTask implements Runnable {

    FooterRefreshTask(MailListView listView) {
        this.listView = listView;
    }
    MailListView listView;

    @Override
    public void run() {
        listView.footerManager.resumeLoading();
    }
}
