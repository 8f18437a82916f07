/*
 * Background task that saves one address as an account config record under the key "black-list"
 * and reports a numeric code to an optional PickerCallback. doInBackground runs addToBlackList,
 * and onPostExecute passes its Integer result to deliverResult. A result of 0 means the record was
 * saved; any other value is the MailException's error code.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.AccountConfig;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.PickerCallback;

/**
 * 黑名单任务
 *
 */
final class BlackListTask extends ThreadPoolTask {
  /**
   * 邮箱地址
   */
  final String address;
  /**
   * 邮箱账号
   */
  final MailAccount account;
  /**
   * 操作回调接口
   */
  final PickerCallback callback;

  /**
   * 构造黑名单对象
   *
   * @param filePath 要加入黑名单的地址
   * @param account  邮箱账号
   * @param callback 操作回调接口
   */
  BlackListTask(String filePath, MailAccount account, PickerCallback callback) {
    this.address = filePath;
    this.account = account;
    this.callback = callback;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return addToBlackList((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 添加到黑名单
   *
   * @return 错误码，成功为0
   */
  protected Integer addToBlackList(Void... params) {
    try {
      AccountConfig record = new AccountConfig();
      record.setKey("black-list");
      record.setValue(address);
      // Ties the record to this account's id, so the entry belongs to one account.
      record.setAccountId(account.getAccountId().longValue());
      DataManager.getInstance().saveRecord(record);
    } catch (MailException e) {
      // A failed save returns the exception's error code instead of 0, so the callback can tell a
      // save error from success.
      return e.getErrorCode();
    }
    return 0;
  }

  /**
   * 把添加到黑名单操作的结果返回给使用者
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    if (callback != null) {
      // The payload is always null, and only the code carries information. With a null callback
      // the result is dropped.
      callback.onResult(result, null);
    }
  }
}
