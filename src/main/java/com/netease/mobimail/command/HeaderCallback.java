/*
 * Fetch listener for FolderPageSyncTask's server calls. It saves each header batch, adds the batch
 * size to the task's fetchedCount and posts progress codes back through postProgress. Once the
 * task is cancelled, the callbacks throw MailException(21) back to the MailFacade caller.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.sync.NoOpFetchCallback;

import java.util.List;

/**
 * Stores received headers and reports progress back to FolderPageSyncTask.
 */
class HeaderCallback extends NoOpFetchCallback {
  final FolderPageSyncTask owner;

  HeaderCallback(FolderPageSyncTask owner) {
    this.owner = owner;
  }

  @Override
  public void onMailsFetched(List mails) throws MailException {
    try {
      Log.i("UICommand", "mails header received. ready to store.");
      // A failed save is logged and rethrown, so these mails are not counted below.
      DataManager.getInstance().saveMails(owner.account, mails);
    } catch (MailException e) {
      Log.d("UICommand", "addMails error: " + e.getErrorCode());
      throw e;
    }
    // Counted only after a successful save; 4097 then tells the task that new headers were stored.
    owner.fetchedCount += mails.size();
    owner.postProgress(new Object[]{
        4097
    });
    // Outside mode 2, every batch also posts 4105, which the task turns into finishTask.
    if (owner.fetchMode != 2) {
      owner.postProgress(new Object[]{
          4105
      });
    }
    // Checked after storing, so a cancelled sync keeps the batch it just saved.
    if (owner.isCancelled()) {
      throw new MailException(21);
    }
  }

  @Override
  public void onMailChanged(MailMessage mail) {
    // 父类方法未声明受检异常，取消时仍需把异常抛给调用方
    try {
      if (owner.isCancelled()) {
        throw new MailException(21);
      }
      // 4098 with the mail makes the task start loading that mail online.
      owner.postProgress(new Object[]{
          4098, mail
      });
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onSyncEvent(MailRotation request) {
    // Kept on the owner so syncFolder posts it again as 4107 at the end; 4106 announces it right
    // away.
    owner.pendingRequest = request;
    owner.postProgress(new Object[]{
        4106, request
    });
  }

  /**
   * The cast to T is erased, so a checked exception leaves without being declared; the return type
   * only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
