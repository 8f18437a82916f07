/*
 * Tip click callback that closes the mail of the fragment held by the ShowPopupRunnable that
 * created it.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.module.guide.OnTipClickListener;

/**
 * 引导提示回调
 */
class PopupDismissCallback implements OnTipClickListener {
    final ShowPopupRunnable task;

    PopupDismissCallback(ShowPopupRunnable task) {
        this.task = task;
    }

    @Override
    public void onTipClick() {
        task.fragment.closeMail();
    }
}
