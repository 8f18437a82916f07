/*
 * Background task that gets an id string for a mail from MailFacade.readText, using the mail's
 * mailbox key and thread id. It reports that id as progress and then loads the detail for it with
 * MailFacade.getDetail. forwardMail returns 0, 37 when no id came back, or a MailException's error
 * code. deliverResult passes that code and webMailId to the callback; webMailId stays null unless
 * the detail was loaded.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.module.stat.StatisticsManager;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.compose.MailDraft;

/**
 * 转发邮件任务
 *
 */
final class ForwardMailTask extends ThreadPoolTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 被转发的邮件
   */
  final MailMessage mail;
  /**
   * 转发邮件操作回调接口
   */
  final PickerCallback callback;

  ForwardMailTask(MailAccount account, MailMessage mail,
                         PickerCallback callback) {
    this.account = account;
    this.mail = mail;
    this.callback = callback;
  }

  /**
   * 转发的邮件
   */
  MailDraft webMailId = null;

  @Override
  protected Object doInBackground(Object... params) {
    return forwardMail((Void[]) params);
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
   * 转发的邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer forwardMail(Void... params) {
    try {
      String readText = MailFacade.readText(
          account, mail.getMailboxKey(), mail.getThreadId()
              .longValue());
      if (readText == null) {
        Log.w("UICommand",
            "get web mail id from imap server failed");
        // A null id ends the task with code 37 before any progress is published.
        return 37;
      }
      // The id reaches the callback's onPreview, through onProgressUpdate and reportProgress,
      // before the detail request starts.
      publishProgress(new String[]{readText});
      webMailId = MailFacade.getDetail(account, readText);
    } catch (MailException e) {
      int errorCode = e.getErrorCode();
      // Code 38 is also counted in statistics, with the exception message, before it is returned.
      if (38 == errorCode) {
        StatisticsManager.getInstance().recordCount(
            "op-forward-online-failed-by-login-reasion", 1,
            new Object[]{e.getMessage()});
      }
      return errorCode;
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
      callback.onResult(result, webMailId);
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
