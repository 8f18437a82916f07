/*
 * Runnable that scrolls the list so item 0 sits at the very top, with zero offset.
 */
package com.netease.mobimail.module.maillist;

class ScrollToTopTask implements Runnable {

    ScrollToTopTask(MailListView listView) {
        this.listView = listView;
    }
    MailListView listView;

    @Override
    public void run() {
        listView.setSelectionFromTop(0, 0);
    }
}
