/*
 * Holds the header-name constants used as registration keys by MessageDescriptor's constructor.
 * Each value comes from StringDecoder.decode and is interned, so equal names share one String
 * instance. The class is final and holds only static fields.
 */
package com.netease.mail.backend.mimeparser;

import decoding.strings.StringDecoder;

public final class MimeFieldName {

  /**
   * CONTENT_TYPE, CONTENT_DISPOSITION and CONTENT_ID are registered with parsers that only queue
   * the field for the next body part.
   */
  public static final String CONTENT_DISPOSITION = StringDecoder.decode("").intern();
  public static final String CONTENT_ID = StringDecoder.decode("").intern();
  public static final String CONTENT_TRANSFER_ENCODING = StringDecoder.decode("").intern();
  public static final String CONTENT_TYPE = StringDecoder.decode("").intern();

  /**
   * The header parsers choose a target by the first letter of the name, so names sharing a parser
   * (FROM, TO, CC, BCC, SENDER, REPLY_TO; or SUBJECT, MESSAGE_ID, IN_REPLY_TO, REFERENCES) must
   * each begin with a different letter.
   */
  public static final String DATE = StringDecoder.decode("").intern();
  public static final String MESSAGE_ID = StringDecoder.decode("").intern();
  public static final String SUBJECT = StringDecoder.decode("").intern();
  public static final String FROM = StringDecoder.decode("").intern();
  public static final String SENDER = StringDecoder.decode("").intern();
  public static final String TO = StringDecoder.decode("").intern();
  public static final String CC = StringDecoder.decode("").intern();
  public static final String BCC = StringDecoder.decode("").intern();
  
  public static final String REPLY_TO = StringDecoder.decode("").intern();
  public static final String IN_REPLY_TO = StringDecoder.decode("").intern();
  public static final String REFERENCES = StringDecoder.decode("").intern();

  
  public static final String DELIVERED_TO = StringDecoder.decode("").intern();
  public static final String RESENT_FROM = StringDecoder.decode("").intern();
  public static final String RESENT_TO = StringDecoder.decode("").intern();

  public static final String HMAIL_SPAM_STATUS = StringDecoder.decode("").intern();
  public static final String X_VIRUS_SCANNED = StringDecoder.decode("").intern();
  public static final String X_VIRUS_STATUS = StringDecoder.decode("").intern();



  public static final String HMAIL_SENDER_DIGEST = StringDecoder.decode("").intern();
  public static final String HMAIL_ORIGINAL_TID = StringDecoder.decode("").intern();  

  public static final String ENC_TYPE = StringDecoder.decode("").intern();

  public static final String X_PRIORITY = StringDecoder.decode("").intern();
  public static final String X_MAILER = StringDecoder.decode("").intern();
  public static final String X_ORIGINATING_IP = StringDecoder.decode("").intern();
  public static final String X_SHIP = StringDecoder.decode("").intern();
  public static final String HMM_WEBCLN_IP = StringDecoder.decode("").intern();
  public static final String RECEIVED = StringDecoder.decode("").intern();

}
