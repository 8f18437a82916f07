/*
 * Background task that refreshes advertisements for an email address and then fetches the remote
 * JSON configuration, storing it through DataManager when one is returned.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.sync.MailFacade;

import org.json.JSONObject;

/**
 * 在线设置任务
 *
 */
final class OnlineSettingTask extends ThreadPoolTask {
  /**
   * 邮箱地址
   */
  final String email;

  /**
   * 构造任务对象
   *
   * @param email 邮箱地址
   */
  OnlineSettingTask(String email) {
    this.email = email;
  }

  @Override
  protected Object doInBackground(Object... params) {
    return checkOnlineSettings((Void[]) params);
  }

  /**
   * 检测在线设置
   */
  protected Object checkOnlineSettings(Void... params) {
    // Called outside the try, so its exceptions are not caught here.
    UICommand.refreshAdvertisements(email);
    try {
      JSONObject remoteJson = MailFacade.getConfigJson();
      if (remoteJson != null) {
        DataManager.getInstance().setJsonConfig(remoteJson);
      }
    } catch (Exception e) {
      // Config failures are only logged, and the task still returns null.
      Log.w("UICommand", "check online setting failed: " + e.getMessage());
    }
    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    // Clears UICommand.lastTask once the work has ended.
    UICommand.lastTask = null;
  }
}
