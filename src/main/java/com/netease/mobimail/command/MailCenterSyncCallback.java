/*
 * PickerCallback for the mail center screen: previews show contact sync progress as
 * "processed/max", and any result starts loading an inbox page.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.listener.PositionedMailHandler;
import com.netease.mobimail.module.maillist.MailListView;

final class MailCenterSyncCallback implements PickerCallback {
  @Override
  public void onResult(int result, Object payload) {
    MailCenterActivity currentActivity = MailCenterActivity
        .getInstance();
    if (currentActivity != null) {
      MailListView mailListView = currentActivity
          .getMailListView();
      if (mailListView != null && mailListView.isShown()) {
        mailListView.setProgressMessage("同步邮件...", "");
      }
    }
    UICommand.setPendingCount(1);
    UICommand.setSyncTask(UICommand.loadMailPage("INBOX", 50,
        new PositionedMailHandler().setPosition(5)));
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onPreview(Object previewData) {
    // The preview payload is an array of Boolean, Long and Long; processed 3 and max 10 show as
    // "3/10".
    Object[] params = (Object[]) previewData;
    boolean fetchFinishes = (Boolean) params[0];
    long processed = (Long) params[1];
    long max = (Long) params[2];
    MailCenterActivity currentActivity = MailCenterActivity
        .getInstance();
    if (currentActivity != null) {
      MailListView mailListView = currentActivity
          .getMailListView();
      if (mailListView != null && mailListView.isShown()) {
        mailListView.toggleSyncDialog(true);
        // The message text depends on whether the current account has a login pending.
        String message = UICommand.getCurrentAccount().isLoginPending() ? "同步个人通讯录..."
            : "同步邮箱通讯录...";
        mailListView.setProgressMessage(message, processed + "/" + max);
      }
    }
  }
}
