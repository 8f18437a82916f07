/*
 * Callback for a requested mail: on a type 0 MailMessage result it stores the mail, unblocks
 * network images when the mail is available, and starts rendering into the web view; cancelling
 * closes the mail.
 */
package com.netease.mobimail.fragment;

import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.PickerCallback;

/**
 * 请求邮件详情回调类
 */
class MailResultListener implements PickerCallback {
    final MailReadFragment fragment;

    MailResultListener(MailReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreview(Object data) {
    }

    @Override
    public void onResult(int type, Object data) {
        if (fragment.isActivityReady() && type == 0 && data instanceof MailMessage) {
            // Stored first because the availability check and the render both read it from the
            // fragment.
            fragment.mailMessage = (MailMessage) data;
            if (UICommand.isMailAvailable(fragment.mailMessage, UICommand.getCurrentAccount())) {
                // 允许加载网络图片
                fragment.webView.getSettings().setBlockNetworkImage(false);
            }
            // The returned task is kept on the fragment in loadTask.
            fragment.loadTask = UICommand.renderMailToWebView(fragment.activity, fragment.mailMessage, fragment.webView, false, fragment.mailListener);
        }
    }

    @Override
    public void onCancel() {
        fragment.closeMail();
    }
}
