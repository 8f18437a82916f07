/*
 * Click handler for one attachment row: a downloaded attachment with showDetail off and download
 * allowed opens straight from the local file, otherwise the fragment's openAttachment handles it.
 */
package com.netease.mobimail.fragment;

import android.content.Context;
import android.view.View;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAttachment;
import com.netease.mobimail.module.stat.StatisticsManager;

/**
 * 附件点击监听器
 */
class AttachClickListener implements View.OnClickListener {
    final MailReadFragment fragment;
    final MailAttachment attach;
    final boolean showDetail;
    final boolean allowDownload;

    AttachClickListener(MailReadFragment fragment, MailAttachment attach, boolean showDetail, boolean allowDownload) {
        this.fragment = fragment;
        this.attach = attach;
        this.showDetail = showDetail;
        this.allowDownload = allowDownload;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isActivityReady()) {
            // Cleared so FlingGestureListener ignores a fling that follows this click.
            fragment.touchHandled = false;
            if (attach.isDownloaded() && !showDetail && allowDownload) {
                StatisticsManager.getInstance().recordCount("op-open-attach", 1, new Object[0]);
                fragment.openLocalFile(attach);
            }
            else if (attach.isDownloaded() || UICommand.checkNetworkAvailable((Context) fragment.activity)) {
                fragment.openAttachment(attach, allowDownload, showDetail);
            }
        }
    }
}
