/*
 * Queued task that fills one folder's mail list up to limit mails in three steps. First it fetches
 * mails missing inside the cached id range; then it loads more from local storage and fetches
 * further headers when still short; finally it fetches content for mails whose state is 0.
 * HeaderCallback saves fetched headers, adds them to fetchedCount and posts progress codes through
 * postProgress. onProgressUpdate turns 4105 into finishTask, loads 4098 mails online and sends
 * other codes to onMailRemoved or UICommand.callbackHolder. The final code goes to onMailAdded,
 * and cancellation sends onMailAdded with code 0.
 */
package com.netease.mobimail.command;

import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.db.entity.MailMessageData;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.listener.FetchStats;
import com.netease.mobimail.listener.MailEvent;
import com.netease.mobimail.listener.MailOperationListener;
import com.netease.mobimail.policy.MailRotation;
import com.netease.mobimail.sync.MailFacade;
import com.netease.mobimail.sync.QueuedTask;
import com.netease.mobimail.sync.TaskQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文件夹同步任务
 *
 */
final class FolderPageSyncTask extends QueuedTask {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮箱文件夹名称
   */
  final String folderName;
  /**
   * 限制邮件数量
   */
  final int limit;
  /**
   * 邮件操作回调接口
   */
  final MailOperationListener callback;

  /**
   * 构造文件夹同步任务对象
   *
   * @param queue      任务队列
   * @param account    邮箱帐号
   * @param folderName 邮箱文件夹名称
   * @param limit      限制邮件数量
   * @param callback   邮件操作回调接口
   */
  FolderPageSyncTask(TaskQueue queue, MailAccount account, String folderName,
      int limit, MailOperationListener callback) {
    super(queue);
    this.account = account;
    this.folderName = folderName;
    this.limit = limit;
    this.callback = callback;
  }

  /**
   * 获取到的邮件的数量
   */
  int fetchedCount = 0;
  /**
   * 获取邮件的模式
   */
  int fetchMode = -1;
  final DataManager store = DataManager.getInstance();
  /**
   * Set by HeaderCallback.onSyncEvent; when non-null at the end of syncFolder, it is published
   * again as code 4107 in the finally block.
   */
  MailRotation pendingRequest = null;

  @Override
  protected Object doInBackground(Object... params) {
    return syncFolder((Void[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    deliverResult((Integer) result);
  }

  /**
   * 供回调对象发布进度
   *
   * @param progress 事件编号及其数据
   */
  protected void postProgress(Object... progress) {
    // Lets HeaderCallback publish progress through this task.
    publishProgress(progress);
  }

  /**
   * 拉取邮件
   *
   * @return 错误码，成功为0
   */
  protected Integer syncFolder(Void... params) {
    Integer logicResult = 0;
    try {
      HeaderCallback mailListener = new HeaderCallback(this);
      // 检查帐户状态
      if (account == null) {
        // A null account gives result 0, and 4105 is published so the task is finished before
        // returning.
        logicResult = Integer.valueOf(0);
        // 如果邮箱帐号为空，直接结束同步
        publishProgress(4105);
        return logicResult;
      }
      List mails = store.getCachedMails(account,
          folderName);
      // mailsTotal counts the cached mails before loading, so step2 can tell how many mails the
      // load added.
      int mailsTotal = (mails != null) ? mails.size() : 0;
      // ======> step1: 比对服务器上本地缓存范围内的邮件id，拉取本地缺少的邮件
      if (store.isAccountFlagSet(account, folderName)
          && fetchedCount < limit) {
        List keys = store.getMailCacheIndex(
            account, folderName).getIds();
        // With fewer than two cached ids there is no range to compare, and step1 is skipped.
        if (keys.size() > 1) {
          List nps = MailFacade.queryRange(account, folderName,
              (Long) keys.get(0),
              (Long) keys.get(keys.size() - 1));
          List currentLetters = store.getMailsLimited(account, folderName, mailsTotal);
          // Ids are sorted from the largest down, so the scan below starts at the top of the
          // range.
          Collections.sort(nps, new MailIdComparator(this));
          int fetchCount = 0;
          int totalSize = 0;
          // A cached id adds to totalSize only if it is among the loaded mails; an uncached id
          // adds to both totalSize and fetchCount. Example with limit 3, ids 9,8,7,6 and 9 and 7
          // cached and loaded: 9 gives total 1, 8 gives total 2 and fetch 1, and 7 gives total 3
          // and stops. One mail is fetched.
          for (Long t : (List<Long>) nps) {
            if (keys.contains(t)) {
              if (currentLetters.contains(t)) {
                totalSize++;
              }
            } else {
              totalSize++;
              fetchCount++;
            }
            if (totalSize >= limit) {
              break;
            }
          }
          if (fetchCount > 0) {
            Log.i("UICommand", "ready to fetch internal mails");
            // Mode 2 makes HeaderCallback skip its per-batch 4105, so no finishTask is posted
            // while the later steps still run.
            fetchMode = 2;
            MailFacade.fetchMails(account, folderName, fetchMode,
                fetchCount, true, mailListener);
          }
        }
      }
      // ======> step2: 从本地加载邮件，数量不足时从服务器拉取邮件头
      if (!"flaged".equals(folderName) && fetchedCount < limit) {
        List fetchedforFolder = store.loadMailsIfNeeded(
            account, folderName, limit
                - fetchedCount);
        int fetchTotal = fetchedforFolder.size();
        // The difference is the number of mails the load added. Example: with limit 20,
        // fetchedCount 2, 10 cached and 15 returned, fetchedCount becomes 7. It posts 4102 for the
        // 5 new mails, then asks the server for 13 more headers.
        fetchedCount += (fetchTotal - mailsTotal);
        if (fetchedCount >= limit) {
          publishProgress(4105);
        }
        if ((fetchTotal - mailsTotal) > 0) {
          publishProgress(4102);
        }
        if (fetchedCount < limit) {
          int fetchedSize = fetchedforFolder.size();
          Log.i("UICommand", "fetch mails header from server");
          // Mode 0 when nothing is stored locally, otherwise mode 1; in both modes HeaderCallback
          // posts 4105 for each batch.
          fetchMode = (fetchedSize != 0) ? 1 : 0;
          MailFacade.fetchMails(account, folderName, fetchMode,
              limit - fetchedCount, true, mailListener);
          publishProgress(4105);
          Log.i("UICommand", "fetch mails header from server done");
        }
      } else {
        publishProgress(4105);
      }
      // 4111 reports the limit together with how many mails were actually obtained.
      publishProgress(4111,
          new FetchStats(limit, fetchedCount));
      // ======> step3: 拉取状态为0（无内容）的邮件
      Log.i("UICommand", "fetch no content mail");
      List<MailMessageData> letters = UICommand.getMailsForFolder(account,
          folderName);
      if (letters != null) {
        // For "flaged", mails with state 0 are grouped by getMailboxKey(). processMails runs once per
        // group, with that key as the folder argument.
        if ("flaged".equals(folderName)) {
          Map invokes = new HashMap();
          for (MailMessageData letter : letters) {
            if (letter.getState() == 0) {
              MailMessage mailMessage = new MailMessage(letter);
              List<MailMessage> list = (List<MailMessage>) invokes
                  .get(mailMessage.getMailboxKey());
              if (list == null) {
                list = new ArrayList<MailMessage>();
                invokes.put(mailMessage.getMailboxKey(), list);
              }
              list.add(mailMessage);
            }
          }
          Set<String> keys = invokes
              .keySet();
          for (String key : keys) {
            List nps = (List) invokes.get(key);
            MailFacade.processMails(account, nps, key, mailListener);
          }
        } else {
          // Mails of other folders go in one call, even when none has state 0.
          List nps = new ArrayList();
          for (MailMessageData mail : letters) {
            if (mail.getState() == 0) {
              MailMessage msg = new MailMessage(mail);
              nps.add(msg);
            }
          }
          MailFacade.processMails(account, nps, folderName, mailListener);
        }
      }
    } catch (MailException e) {
      // Only MailException becomes a result code; 4105 is still published so the task gets
      // finished.
      logicResult = Integer.valueOf(e.getErrorCode());
      publishProgress(4105);
    } finally {
      // Runs on both paths, so a sync event seen by HeaderCallback is announced again after the
      // work.
      if (pendingRequest != null) {
        publishProgress(4107, pendingRequest);
      }
    }
    return logicResult;
  }

  /**
   * 调用回调接口方法
   *
   * @param result 错误码
   */
  protected void deliverResult(Integer result) {
    if (callback != null) {
      MailEvent event = new MailEvent(result.intValue(),
          account, folderName);
      callback.onMailAdded(event);
    }
  }

  /**
   * 调用回调接口的方法
   *
   * @param progress 事件编号及其数据
   */
  @Override
  protected void onProgressUpdate(Object... progress) {
    int code = (Integer) progress[0]; // 状态码
    // 4105 calls finishTask even after cancellation; every other code is dropped once the task is
    // cancelled.
    if (code == 4105) {
      finishTask();
    } else if (!isCancelled()) {
      if (code == 4098) {
        MailMessage mail = (MailMessage) progress[1]; // 邮件内容
        // A changed mail posted by HeaderCallback.onMailChanged is loaded online with the same
        // listener.
        UICommand.loadMailOnlineTask(account, mail,
            callback);
      } else if (callback != null) {
        MailEvent event = new MailEvent(code, account,
            folderName);
        // The second element, when present, becomes the payload, for example FetchStats for 4111
        // or the request for 4106 and 4107.
        if (progress.length > 1) {
          event.setPayload(progress[1]);
        }
        callback.onMailRemoved(event);
      } else if (UICommand.callbackHolder != null) {
        UICommand.callbackHolder.onPreview(progress);
      }
    }
  }

  /**
   * 邮件同步任务的取消事件逻辑
   */
  @Override
  public void onCancelled() {
    Log.i("UICommand", "task was canceled");
    super.onCancelled();
    if (callback != null) {
      // A cancelled sync reports through onMailAdded with code 0, the same call and code as a
      // successful run.
      MailEvent event = new MailEvent(0, account,
          folderName);
      callback.onMailAdded(event);
    }
  }
}
