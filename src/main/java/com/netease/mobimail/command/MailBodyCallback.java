/*
 * Fetch listener for FetchMailBodyTask that writes each changed mail to local storage under the
 * owner's account; other callbacks keep NoOpFetchCallback's behavior.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.sync.NoOpFetchCallback;

class MailBodyCallback extends NoOpFetchCallback {
  final FetchMailBodyTask owner;

  MailBodyCallback(FetchMailBodyTask owner) {
    this.owner = owner;
  }

  @Override
  public void onMailChanged(MailMessage mail) {
    DataManager mailService = DataManager.getInstance();
    mailService.updateMail(owner.account, mail);
  }
}
