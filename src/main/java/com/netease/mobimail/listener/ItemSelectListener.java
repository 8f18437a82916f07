package com.netease.mobimail.listener;

import com.netease.mobimail.db.entity.MailAccount;

/**
 * Receives an account together with an event code (2: the account was removed).
 */
public interface ItemSelectListener {
  void onAccountEvent(MailAccount account, int event);
}
