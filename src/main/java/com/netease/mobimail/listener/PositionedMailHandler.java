/*
 * Forwards mail-operation events to the running MailCenterActivity's list view. An added event
 * first clears the sync task slot, then notifies the list with the stored position and checks for
 * read-load failure, and finally sets the pending count to 2. A removed event sets that count only
 * for type 4097, then notifies the list.
 */
package com.netease.mobimail.listener;

import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.UICommand;
import com.netease.mobimail.module.maillist.MailListView;

public class PositionedMailHandler implements MailOperationListener {
  /**
   * Stays -1 unless the chainable setPosition is called before an added event.
   */
  private int position = -1;

  @Override
  public void onMailAdded(MailEvent event) {
    // Cleared before the list is notified, and also when no activity is running.
    UICommand.setSyncTask(null);
    MailCenterActivity instance = MailCenterActivity.getInstance();
    if (instance != null) {
      MailListView listView = instance.getMailListView();
      if (listView != null) {
        listView.onMoveSyncFinished(event, position);
        listView.checkReadLoadFailure(false);
      }
    }
    // Runs whether or not a list view was notified.
    UICommand.setPendingCount(2);
  }

  @Override
  public void onMailRemoved(MailEvent event) {
    if (event.getType() == 4097) {
      UICommand.setPendingCount(2);
    }
    MailCenterActivity instance = MailCenterActivity.getInstance();
    if (instance != null) {
      MailListView listView = instance.getMailListView();
      if (listView != null) {
        listView.onMailListChanged(event);
      }
    }
  }

  public PositionedMailHandler setPosition(int position) {
    this.position = position;
    return this;
  }
}
