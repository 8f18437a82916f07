/*
 * Queued task that fetches headers for each id in uids through MailFacade.fetchMails;
 * PushHeaderListener saves each batch and files it into headersByKey. Progress code 4105 is
 * published once after the loop, on success or on MailException, and onProgressUpdate turns it
 * into finishTask; other progress codes go to onPreview. When the work ends, notifyNewMails hands
 * headersByKey to the callback. With no callback, it reports code 4099 and the result to
 * UICommand.callbackHolder instead.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;
import com.netease.mobimail.sync.FetchCallback;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.QueuedTask;
import com.netease.mobimail.sync.TaskQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件头拉取任务
 *
 */
final class FetchPushHeadersTask extends QueuedTask {
  /**
   * 邮箱账号
   */
  final MailAccount account;
  /**
   * 邮箱文件夹名
   */
  final List uids;
  /**
   * 拉取邮件操作回调接口
   */
  final PickerCallback callback;

  /**
   * 构造邮件拉取任务对象
   *
   * @param queue    任务队列
   * @param account  邮箱账号
   * @param uids     邮箱文件夹名的列表
   * @param callback 拉取邮件操作回调接口
   */
  FetchPushHeadersTask(TaskQueue queue, MailAccount account, List uids,
      PickerCallback callback) {
    super(queue);
    this.account = account;
    this.uids = uids;
    this.callback = callback;
  }

  /**
   * 邮件头的列表映射表
   */
  Map headersByKey = new HashMap();
  /**
   * 邮件数据管理类
   */
  DataManager mailService = DataManager.getInstance();
  /**
   * 回调监听器
   */
  FetchCallback listener = new PushHeaderListener(this);

  @Override
  protected Object doInBackground(Object... params) {
    return fetchPushHeaders((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    notifyNewMails((Integer) result);
  }

  /**
   * 拉取邮件头的方法
   *
   * @return 错误码，成功为0
   */
  protected Integer fetchPushHeaders(Void... params) {
    try {
      for (String uid : (List<String>) uids) {
        // Up to 50 headers are requested per id, but only 1 when getLastMailId returns -1.
        // Example: an id whose last mail id is 812 gets 50, and one with -1 gets 1.
        int maxCount = 50;
        Long lastMailId = mailService.getLastMailId(account, uid);
        if (lastMailId.longValue() == -1L) {
          maxCount = 1;
        }
        // A MailException for any id ends the loop, so later ids are not fetched.
        MailFacade.fetchMails(account, uid, 0, maxCount, true, listener);
      }
      Log.i("UICommand", "fetch header for push done");
      // 4105 lets onProgressUpdate call finishTask; the catch path publishes it too before
      // returning the error code.
      publishProgress(4105);
    } catch (MailException e) {
      Log.d("UICommand", "getMails error: " + e.getErrorCode());
      publishProgress(4105);
      return e.getErrorCode();
    }
    return 0;
  }

  /**
   * 执行通知方法
   *
   * @param result 错误码
   */
  protected void notifyNewMails(Integer result) {
    // A cancelled task delivers nothing, not even an error code.
    if (isCancelled()) {
      return;
    }
    if (callback != null) {
      Log.i("UICommand", "notify the new mails");
      callback.onResult(result, headersByKey);
    } else if (UICommand.callbackHolder != null) {
      // Without a direct callback the shared holder receives event code 4099 with the result as
      // payload, not the header map.
      UICommand.callbackHolder.onResult(4099, result);
    }
  }

  /**
   * 回调事件的执行
   *
   * @param progress 事件编号及其数据
   */
  @Override
  protected void onProgressUpdate(Object... progress) {
    if (isCancelled()) {
      return;
    }
    int event = ((Integer) progress[0]).intValue();
    // 4105 only finishes the task and is never forwarded to a listener.
    if (event == 4105) {
      finishTask();
    } else if (callback != null) {
      callback.onPreview(progress);
    } else if (UICommand.callbackHolder != null) {
      UICommand.callbackHolder.onPreview(progress);
    }
  }
}
