package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailOperationListener;

/**
 * 更新邮件任务
 *
 */
final class SaveMailTask extends ThreadPoolTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮件内容
   */
  final MailMessage mail;
  /**
   * 邮件操作回调接口
   */
  final MailOperationListener callback;

  /**
   * 构造更新邮件的任务对象
   *
   * @param account  用户账号
   * @param mail     邮件
   * @param callback 邮件操作回调接口
   */
  SaveMailTask(MailAccount account, MailMessage mail, MailOperationListener callback) {
    this.account = account;
    this.mail = mail;
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return saveMail((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 执行更新邮件任务
   *
   * @return 执行结果，成功为0，失败为-1
   */
  protected Integer saveMail(Void... params) {
    // Any exception is logged, and the result is -1 on failure, 0 on success.
    try {
      DataManager.getInstance().updateMail(account, mail);
    } catch (Exception e) {
      Log.w("UICommand", e.getMessage());
      return -1;
    }
    return 0;
  }

  /**
   * 操作结果回调执行
   *
   * @param result 执行结果
   */
  protected void deliverResult(Integer result) {
    if (callback != null && result != null && result == 0) {
      // The event is only fired on success. The event uses code 4098 with getMailboxKey() as the folder argument
      // and the mail id as payload.
      MailEvent event = new MailEvent(4098,
          account, mail.getMailboxKey());
      event.setPayload(mail.getId());
      callback.onMailRemoved(event);
    }
  }
}
