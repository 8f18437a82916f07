/*
 * Callback that decides whether a MailAccount matches a map of named parameters.
 */
package com.netease.mobimail.listener;

import com.netease.mobimail.db.entity.MailAccount;

import java.util.Map;

public interface FilterCallback {
  boolean matches(MailAccount mailAccount, Map<String, Object> paramsMap);
}
