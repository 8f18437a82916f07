package com.netease.mobimail.listener;

import com.netease.mobimail.db.entity.MailAccount;

/**
 * Receives the selected account together with the position it was selected at.
 */
public interface ItemSelectListener {
  void onItemSelected(MailAccount account, int position);
}
