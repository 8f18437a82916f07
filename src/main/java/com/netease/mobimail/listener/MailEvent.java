/*
 * Value object handed to MailOperationListener handlers that carries an event type, an account and
 * text. Only the payload can change after construction, through setPayload.
 */
package com.netease.mobimail.listener;

import com.netease.mobimail.db.entity.MailAccount;

public class MailEvent {
  private int type = -1;
  private MailAccount mail;
  private String text;
  private Object payload;

  public MailEvent(int type, MailAccount mail, String text) {
    this.type = type;
    this.mail = mail;
    this.text = text;
  }

  public int getType() {
    return type;
  }

  public MailAccount getMail() {
    return mail;
  }

  public String getText() {
    return text;
  }

  public Object getPayload() {
    return payload;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }
}
