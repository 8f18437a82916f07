/*
 * Background task that loads the detail of one mail by id with MailFacade.getDetail and returns it
 * to a PickerCallback. fetchMailDetail stores the detail in mailDetail and returns 0, or returns
 * the MailException's error code and leaves mailDetail null. deliverResult then passes the code
 * and mailDetail to onResult. onProgressUpdate forwards String progress values to onPreview.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.compose.MailDraft;

/**
 * 拉取邮件任务
 *
 */
final class FetchWebMailIdTask extends ThreadPoolTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮件id
   */
  final String mailId;
  /**
   * 拉取邮件操作回调接口
   */
  final PickerCallback callback;

  /**
   * 创建拉取邮件任务对象
   *
   * @param account  邮箱帐号
   * @param mailId   邮件id
   * @param callback 拉取邮件操作回调接口
   */
  FetchWebMailIdTask(MailAccount account, String mailId, PickerCallback callback) {
    this.account = account;
    this.mailId = mailId;
    this.callback = callback;
  }

  /**
   * 邮件
   */
  MailDraft mailDetail = null;

  @Override
  protected Object doInBackground(Object... params) {
    return fetchMailDetail((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  @Override
  protected void onProgressUpdate(Object[] progress) {
    reportProgress((String[]) progress);
  }

  /**
   * 拉取邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer fetchMailDetail(Void... params) {
    try {
      // mailDetail is written by the background work and read later in deliverResult.
      mailDetail = MailFacade.getDetail(account, mailId);
    } catch (MailException e) {
      return e.getErrorCode();
    }
    return 0;
  }

  /**
   * 执行回调方法
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    if (callback != null) {
      // Failures still reach onResult, but with a null detail.
      callback.onResult(result, mailDetail);
    }
  }

  /**
   * 执行的方法
   *
   * @param progress 进度数据
   */
  protected void reportProgress(String... progress) {
    if (callback != null) {
      callback.onPreview(progress);
    }
  }
}
