package com.netease.mobimail.listener;

/**
 * Mail event callbacks; each implementation here looks up the list view again on every call.
 */
public interface MailOperationListener {
  void onMailAdded(MailEvent event);

  void onMailRemoved(MailEvent event);
}
