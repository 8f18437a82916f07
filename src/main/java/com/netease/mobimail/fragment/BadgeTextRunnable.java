/*
 * Task that sets the attachment button's text to the downloaded-attachment count and shows it, or
 * hides it when attachments are not visible.
 */
package com.netease.mobimail.fragment;

import android.view.View;

import com.netease.mobimail.module.lock.LockManager;

/**
 * 显示附件数量徽章
 */
class BadgeTextRunnable implements Runnable {
    final MailReadFragment fragment;

    BadgeTextRunnable(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips everything unless the activity is ready, the mail is hidden and the lock screen is
        // not showing.
        if (fragment.isActivityReady() && fragment.mailMessage.isHidden() && !LockManager.getInstance().isLockVisible()) {
            if (fragment.isAttachmentVisible()) {
                fragment.showAttachButton.setText(fragment.countDownloadedAttachments() + "");
                fragment.showAttachButton.setVisibility(View.VISIBLE);
            } else {
                fragment.showAttachButton.setVisibility(View.GONE);
            }
        }
    }
}
