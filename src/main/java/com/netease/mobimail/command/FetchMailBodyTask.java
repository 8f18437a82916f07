package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.MailFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件内容拉取任务
 *
 */
final class FetchMailBodyTask extends ThreadPoolTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮件
   */
  final MailMessageData mail;
  /**
   * 拉取邮件操作回调接口
   */
  final PickerCallback callback;

  /**
   * 构造任务对象
   *
   * @param account  邮箱帐号
   * @param mail     邮件
   * @param callback 拉取邮件操作回调接口
   */
  FetchMailBodyTask(MailAccount account, MailMessageData mail, PickerCallback callback) {
    this.account = account;
    this.mail = mail;
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return fetchMailBody((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 执行拉取邮件内容
   *
   * @return 执行结果，始终为0
   */
  protected Integer fetchMailBody(Void... params) {
    // The listener writes each changed mail back to the store.
    MailBodyCallback listener = new MailBodyCallback(this);
    try {
      List<MailMessage> nps = new ArrayList<MailMessage>();
      // The single mail is wrapped in a list, with its getMailboxKey() as the folder argument.
      nps.add(new MailMessage(mail));
      MailFacade.processMails(account, nps, mail.getMailboxKey(), listener);
    } catch (Exception e) {
      Log.w("UICommand", e.getMessage());
      return 0;
    }
    return 0;
  }

  /**
   * 执行结果回调方法
   *
   * @param result 执行结果
   */
  protected void deliverResult(Integer result) {
    if (callback != null) {
      // The callback gets the original mail data, not the updated copy.
      callback.onResult(result, mail);
    }
  }
}
