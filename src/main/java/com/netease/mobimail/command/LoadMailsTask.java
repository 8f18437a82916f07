/*
 * Background task that reads mails with the given ids of one folder from local storage and returns
 * them to a PickerCallback. loadMails fills result and returns 0, or returns the MailException's
 * error code with result left null. deliverResult then calls onCancel if the task was cancelled,
 * otherwise onResult with the code and the list.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

import java.util.List;

/**
 * 邮件加载任务
 *
 */
final class LoadMailsTask extends ThreadPoolTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮箱文件夹名称
   */
  final String folderName;
  /**
   * 邮件id
   */
  final List mailIds;
  /**
   * 读取邮件操作回调接口
   */
  final PickerCallback callback;

  /**
   * 构造对象
   *
   * @param account    邮箱帐号
   * @param folderName 邮箱文件夹名称
   * @param mailIds    邮件id的列表
   * @param callback   读取邮件操作回调接口
   */
  LoadMailsTask(MailAccount account, String folderName, List mailIds,
      PickerCallback callback) {
    this.account = account;
    this.folderName = folderName;
    this.mailIds = mailIds;
    this.callback = callback;
  }

  /**
   * 读取到的邮件列表
   */
  List result = null;

  @Override
  protected Object doInBackground(Object... params) {
    return loadMails((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 读取邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer loadMails(Void... params) {
    try {
      // The lookup uses the account's id, not the account object.
      result = DataManager.getInstance()
          .loadMailsByIds(account.getAccountId(), folderName, mailIds);
    } catch (MailException e) {
      Log.w("UICommand", e.getMessage());
      return e.getErrorCode();
    }
    return 0;
  }

  /**
   * 读取邮件的结果
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    if (isCancelled()) {
      callback.onCancel();
    } else {
      // this.result is the mail list, while the parameter named result is the error code.
      callback.onResult(result, this.result);
    }
  }

  /**
   * 读取邮件操作的取消事件逻辑
   */
  @Override
  public void onCancelled() {
    // Cancellation without a callback only runs the superclass handling.
    super.onCancelled();
    if (callback != null) {
      callback.onCancel();
    }
  }
}
