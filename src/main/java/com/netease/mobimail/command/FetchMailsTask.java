/*
 * Queued task that fetches the given mail ids of one folder from the server, saves them locally
 * and reports their delegates. fetchMails runs in the background and returns 0 or a MailException
 * error code. deliverResult then calls finishTask before it tells the callback anything.
 * Cancellation reaches the callback as onCancel, both from onCancelled and from deliverResult when
 * the task was cancelled.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.QueuedTask;
import com.netease.mobimail.sync.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件拉取任务
 *
 */
final class FetchMailsTask extends QueuedTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮箱文件夹名称
   */
  final String folderName;
  /**
   * 邮件id的列表
   */
  final List mailIds;
  /**
   * 拉取邮件操作回调接口
   */
  final PickerCallback callback;

  /**
   * 构造拉取邮件任务对象
   *
   * @param queue      任务队列
   * @param account    邮箱帐号
   * @param folderName 邮箱文件夹名称
   * @param mailIds    邮件的id的列表
   * @param callback   拉取邮件操作回调接口
   */
  FetchMailsTask(TaskQueue queue, MailAccount account, String folderName, List mailIds,
      PickerCallback callback) {
    super(queue);
    this.account = account;
    this.folderName = folderName;
    this.mailIds = mailIds;
    this.callback = callback;
  }

  /**
   * 拉取结果的列表
   */
  List resultIds = new ArrayList();

  @Override
  protected Object doInBackground(Object... params) {
    return fetchMails((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 拉取邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer fetchMails(Void... params) {
    try {
      List mails = MailFacade.queryMails(account, folderName, mailIds);
      DataManager.getInstance().saveMailsKeepCache(account, mails);
      // Runs only after the save succeeded, so the folder is flagged only when its mails are
      // stored; FolderPageSyncTask checks this flag before comparing cached ids.
      DataManager.getInstance().setAccountFlag(account, folderName, true);
      // Delegates are collected after both store calls, so on a MailException resultIds stays
      // empty.
      for (MailMessage mail : (List<MailMessage>) mails) {
        resultIds.add(mail.getDelegate());
      }
    } catch (MailException e) {
      Log.w("UICommand", e.getMessage());
      return e.getErrorCode();
    }
    return 0;
  }

  /**
   * 结束任务并返回拉取邮件的结果
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    // finishTask runs before any callback, whatever the result or cancellation state.
    finishTask();
    if (callback != null) {
      if (isCancelled()) {
        callback.onCancel();
      } else {
        callback.onResult(result, resultIds);
      }
    }
  }

  /**
   * 拉取邮件操作的取消事件逻辑
   */
  @Override
  public void onCancelled() {
    super.onCancelled();
    if (callback != null) {
      callback.onCancel();
    }
  }
}
