/*
 * Forwards mail-operation events to the list view of the running MailCenterActivity, if there is
 * one. An added event goes to onInboxSyncFinished together with the position from the chainable
 * setPosition and the account captured at construction, and then the contact task slot is cleared.
 * A removed event reaches onMailReadUpdated only while the list is shown.
 */
package com.netease.mobimail.listener;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.module.maillist.MailListView;

public class MailMoveHandler implements MailOperationListener {
  /**
   * Captured once in the constructor, so a later change of the current account does not affect
   * this handler.
   */
  private MailAccount folder;
  /**
   * Stays 0 unless setPosition is called before an added event arrives.
   */
  private int position;

  public MailMoveHandler() {
    this.folder = UICommand.getCurrentAccount();
  }

  @Override
  public void onMailAdded(MailEvent event) {
    MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
    if (mailCenterActivity != null) {
      MailListView mailListView = mailCenterActivity.getMailListView();
      if (mailListView != null) {
        mailListView.onInboxSyncFinished(event, position, folder);
      }
    }
    // The contact task slot is cleared after the list is notified, and also when no list view is available.
    UICommand.setContactTask(null);
  }

  @Override
  public void onMailRemoved(MailEvent event) {
    MailCenterActivity mailCenterActivity = MailCenterActivity.getInstance();
    if (mailCenterActivity != null) {
      MailListView mailListView = mailCenterActivity.getMailListView();
      // Only the removed path checks isShown; an added event is forwarded even when the list is
      // hidden.
      if (mailListView != null && mailListView.isShown()) {
        mailListView.onMailReadUpdated(event);
      }
    }
  }

  public MailMoveHandler setPosition(int position) {
    this.position = position;
    return this;
  }
}
