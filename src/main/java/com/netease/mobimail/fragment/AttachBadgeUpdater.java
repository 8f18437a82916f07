/*
 * Update callback that keeps the fragment's attachment button in step with attachment state,
 * showing it when isAttachmentVisible is true and hiding it otherwise.
 */
package com.netease.mobimail.fragment;

import android.util.Log;
import android.view.View;

import com.netease.mobimail.widget.webview.UpdateListener;

/**
 * 切换附件按钮的显示
 */
class AttachBadgeUpdater implements UpdateListener {
    final MailReadFragment fragment;

    AttachBadgeUpdater(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdate() {
        // Does nothing while no attachment is downloaded or while a scroll animation timer is
        // still set, so the button is not toggled mid-scroll.
        if (fragment.countDownloadedAttachments() > 0 && fragment.scrollTimer == null) {
            Log.v("attachbug", "has attach");
            if (fragment.isAttachmentVisible()) {
                Log.v("attachbug", "all invisible");
                // The isShown checks mean visibility is only written when it would change.
                if(!fragment.showAttachButton.isShown()){
                    fragment.showAttachButton.setVisibility(View.VISIBLE);
                }
            } else {
                Log.v("attachbug", "not all invisible");
                if (fragment.showAttachButton.isShown()) {
                    fragment.showAttachButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
