/*
 * Forwards mail-operation events to the running MailCenterActivity's list view. An added event
 * calls onInboxRefreshed with the account captured at construction, then clears the load task
 * slot. A removed event calls onMailListLoaded only when the list view is shown.
 */
package com.netease.mobimail.listener;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.maillist.MailListView;

public class MailReadHandler implements MailOperationListener {
  /**
   * Captured at construction, so it keeps the account that was current when the handler was
   * created.
   */
  private MailAccount folder;

  public MailReadHandler() {
    this.folder = UICommand.getCurrentAccount();
  }

  @Override
  public void onMailAdded(MailEvent event) {
    MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
    if (mailCenterActivity != null) {
      MailListView mailListView = mailCenterActivity.getMailListView();
      if (mailListView != null) {
        mailListView.onInboxRefreshed(event, folder);
      }
    }
    // Runs even when there is no activity or list view, so the load task slot is always cleared after
    // one added event.
    UICommand.setLoadTask(null);
  }

  @Override
  public void onMailRemoved(MailEvent event) {
    MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
    if (mailCenterActivity != null) {
      MailListView mailListView = mailCenterActivity.getMailListView();
      // A removed event that arrives while the list is hidden is dropped, not queued.
      if (mailListView != null && mailListView.isShown()) {
        mailListView.onMailListLoaded(event);
      }
    }
  }
}
