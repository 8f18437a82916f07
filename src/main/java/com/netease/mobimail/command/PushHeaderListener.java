package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.NoOpFetchCallback;

import java.util.List;

/**
 * Saves each non-empty header batch for FetchPushHeadersTask and keeps it in the owner's map.
 */
class PushHeaderListener extends NoOpFetchCallback {
  final FetchPushHeadersTask owner;

  PushHeaderListener(FetchPushHeadersTask owner) {
    this.owner = owner;
  }

  @Override
  public void onMailsFetched(List mails) throws MailException {
    try {
      if (mails.size() > 0) {
        owner.mailService.saveMails(owner.account, mails);
        // Keyed by the first mail's getMailboxKey(). A later batch with the same key replaces the
        // earlier one, and a failed save skips the put.
        owner.headersByKey.put(((MailMessage) mails.get(0)).getMailboxKey(),
            mails);
      }
    } catch (MailException e) {
      Log.d("UICommand", "addMails error: " + e.getErrorCode());
    }
    // Checked after storing, so the received batch is kept before the fetch is aborted with code
    // 21.
    if (owner.isCancelled()) {
      throw new MailException(21);
    }
  }
}
