/*
 * Callable that passes the stored account and mail id to MailFacade.renameFolder and returns null.
 * A MailException from that call is not caught and leaves call() to its caller.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.MailFacade;

import java.util.concurrent.Callable;

final class ClearCacheCallable implements Callable {
  /**
   * 邮箱帐号
   */
  final MailAccount account;
  /**
   * 邮件id
   */
  final String mailId;

  /**
   * 构造任务对象
   *
   * @param account 邮箱帐号
   * @param mailId  邮件id
   */
  ClearCacheCallable(MailAccount account, String mailId) {
    this.account = account;
    this.mailId = mailId;
  }

  @Override
  public Object call() throws MailException {
    MailFacade.renameFolder(account, mailId);
    return null;
  }
}
