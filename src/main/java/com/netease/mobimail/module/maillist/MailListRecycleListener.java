/*
 * Stops any running animations on a mail list row as soon as the list moves it to its recycle
 * heap, so a reused row does not carry an earlier animation; every recycled view is cast to
 * MailListItemCtrl.
 */
package com.netease.mobimail.module.maillist;

import android.view.View;
import android.widget.AbsListView;

import com.netease.mobimail.widget.MailListItemCtrl;

/**
 * 邮件列表回收监听<br/>
 */
class MailListRecycleListener implements AbsListView.RecyclerListener {
    final MailListView listView;

    /**
     * 构造方法
     */
    MailListRecycleListener(final MailListView listView) {
        this.listView = listView;
    }

    @Override
    public void onMovedToScrapHeap(final View arg0) {
        if(null != arg0) {
            ((MailListItemCtrl) arg0).cancelAnimations();
        }
    }

}
