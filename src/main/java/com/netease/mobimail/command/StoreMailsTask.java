/*
 * Background task that processes mails grouped by folder. For each folder key it calls
 * MailFacade.processMails with that folder's mail list and a MailUpdateListener bound to this
 * task. storeMails returns 0 or the first MailException's error code. deliverResult gives that
 * code to the callback or, when there is none, to UICommand.callbackHolder as code 4099. Progress
 * values are forwarded to the callback's onPreview.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.FetchCallback;
import com.netease.mobimail.sync.MailFacade;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邮件存储任务类
 *
 */
final class StoreMailsTask extends ThreadPoolTask {
  /**
   * 邮箱数据
   */
  final MailAccount account;
  /**
   * 邮箱文件名称和邮件映射表
   */
  final Map mailsByFolder;
  /**
   * 邮件存储回调接口
   */
  final PickerCallback callback;

  /**
   * 构造邮件存储任务对象
   *
   * @param account      邮箱帐号
   * @param mailsByFolder 邮箱文件名称和邮件映射表
   * @param callback     邮件存储回调接口
   */
  StoreMailsTask(MailAccount account, Map mailsByFolder,
                        PickerCallback callback) {
    this.account = account;
    this.mailsByFolder = mailsByFolder;
    this.callback = callback;
  }

  /**
   * 邮件更新监听器
   */
  FetchCallback listener = new MailUpdateListener(this);

  @Override
  protected Object doInBackground(Object... params) {
    return storeMails((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  @Override
  protected void onProgressUpdate(Object... progress) {
    // Without a callback, progress is dropped.
    if (callback != null) {
      callback.onPreview(progress);
    }
  }

  /**
   * 存储邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer storeMails(Void... params) {
    Integer logicResult = 0;
    try {
      Set<String> folderNames = mailsByFolder.keySet();
      // Folders are processed one at a time in the map's key order; a MailException stops the
      // loop, and later folders stay unprocessed.
      for (String folderName : folderNames) {
        List mails = (List) mailsByFolder.get(folderName);
        MailFacade.processMails(account, mails, folderName, listener);
      }
    } catch (MailException e) {
      logicResult = Integer.valueOf(e.getErrorCode());
      Log.d("UICommand", "getMails error: " + e.getErrorCode());
    }
    return logicResult;
  }

  /**
   * 执行邮件存储回调方法
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    if (callback != null) {
      callback.onResult(result, null);
    } else if (UICommand.callbackHolder != null) {
      // The holder gets 4099 as the event code, with the result as payload.
      UICommand.callbackHolder.onResult(4099, result);
    }
  }
}
