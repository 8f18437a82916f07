/*
 * Accumulates the parsed view of one message: envelope headers written straight into its fields by
 * shared header parsers, and the body parts opened during the body pass. The constructor registers
 * a parser per header name through addInterestedHeader. Content headers are only queued until
 * startCurrentBodyParse creates a part, replays them into it and files it as plainBodyPart,
 * htmlBodyPart or an attachment. Parts are opened and closed in pairs, numbered through
 * partIdIndex, and getJsonDetail flattens the result into an ordered map.
 */
package com.netease.mail.backend.mimeparser;

import com.netease.mail.backend.mimeparser.utils.MimeUtil;
import com.netease.mail.backend.mozilla.universalchardet.DetectHelper;
import com.netease.mail.backend.utils.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.HmailInternetAddrUtil;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import decoding.strings.StringDecoder;

/**
 * Mail Base Descriptor
 */
public class MessageDescriptor extends AbstractHeaderFilter {

  private static final Logger LOG = LoggerFactory.getLogger(MessageDescriptor.class);

  /**
   * Header parsers are static and shared by every descriptor; each casts its Object argument to
   * MessageDescriptor and writes fields directly.
   */
  public static final IMimeHeaderParser DATE_HEADER_PARSER = new DateHeaderParser();
  public static final IMimeHeaderParser STRING_HEADER_PARSER/*Subject&messageId&inReplyTo&references*/ = new StringHeaderParser();
  public static final IMimeHeaderParser ADDRESS_HEADER_PARSER = new AddressHeaderParser();
  public static final IMimeHeaderParser ATTACHED_NAME_PARSER = new AttachedNameParser();
  public static final IMimeHeaderParser CONTENT_ID_PARSER = new ContentIdParser();

  public MessageDescriptor() {
    this(true);
  } 

  /**
   * With registerhdr false no parsers are registered, so header fields change only through the
   * setters.
   */
  public MessageDescriptor(boolean registerhdr) {
    
    currentPart = null;
    
    if (registerhdr) {
      this.addInterestedHeader(MimeFieldName.DATE, DATE_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.SUBJECT, STRING_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.FROM, ADDRESS_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.TO, ADDRESS_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.CC, ADDRESS_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.BCC, ADDRESS_HEADER_PARSER);

      this.addInterestedHeader(MimeFieldName.SENDER, ADDRESS_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.REPLY_TO, ADDRESS_HEADER_PARSER);
    
      this.addInterestedHeader(MimeFieldName.MESSAGE_ID, STRING_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.IN_REPLY_TO, STRING_HEADER_PARSER);
      this.addInterestedHeader(MimeFieldName.REFERENCES, STRING_HEADER_PARSER);

      this.addInterestedHeader(MimeFieldName.CONTENT_TYPE, ATTACHED_NAME_PARSER);
      this.addInterestedHeader(MimeFieldName.CONTENT_DISPOSITION, ATTACHED_NAME_PARSER);
      this.addInterestedHeader(MimeFieldName.CONTENT_ID, CONTENT_ID_PARSER);
    } 
  } 

  @Override
  public long getMailHeaderSize() {
    return (mailHeaderSize == null ? 0L : mailHeaderSize);
  } 

  @Override
  public void setMailHeaderSize(long headerSize) {
    this.mailHeaderSize = headerSize;
  } 

  /**
   * The null Long, not the size, marks whether the header end was reached: after
   * setMailHeaderSize(0) this returns true while getMailHeaderSize still returns 0.
   */
  @Override
  public boolean isEndMailHeader() {
    return mailHeaderSize != null;
  }

  private boolean dotLineExist = false;
  
  protected Long mailHeaderSize = null;

  protected Date sendDate;
  public Date getSendDate() {
    return sendDate;
  } 
  public void setSendDate(Date sendDate) {
    this.sendDate = sendDate;
  } 

  protected String subject;
  public String getSubject() {
    return subject;
  } 
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * Content fields queued by AttachedNameParser and ContentIdParser, drained into a part by
   * startCurrentBodyParse and discarded by endCurrentBodyPart.
   */
  List currentBodyCachedField = new ArrayList();
  /**
   * Address lists stay null until the first matching header yields addresses; entries are
   * InternetAddress objects with groups flattened.
   */
  protected List from;
  public List getFrom() {
    return from;
  } 
  public void setFrom(List from) {
    this.from = from;
  } 

  protected List to;
  public List getTo() {
    return to;
  }
  public void setTo(List to) {
    this.to = to;
  }

  protected List cc;
  public List getCc() {
    return cc;
  }
  public void setCc(List cc) {
    this.cc = cc;
  }

  protected List bcc;
  public List getBcc() {
    return bcc;
  }
  public void setBcc(List bcc) {
    this.bcc = bcc;
  }

  protected InternetAddress sender;
  public InternetAddress getSender() {
    return sender;
  }
  public void setSender(InternetAddress sender) {
    this.sender = sender;
  }

  protected List replyTo;
  public List getReplyTo() {
    return replyTo;
  }
  public void setReplyTo(List replyTo) {
    this.replyTo = replyTo;
  }

  protected String messageId;
  public String getMessageId() {
    return messageId;
  }
  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  protected String inReplyTo;
  public String getInReplyTo() {
    return inReplyTo;
  }
  public void setInReplyTo(String inReplyTo) {
    this.inReplyTo = inReplyTo;
  }

  protected String references;
  public String getReferences() {
    return references;
  }
  public void setReferences(String references) {
    this.references = references;
  }

  /**
   * Index the next started part receives. The two setters and addAttachedBodyPart set it to the
   * given part's index plus one, so it follows the part given last: after a part with index 5 then
   * one with index 1, the next index is 2.
   */
  protected int partIdIndex = 0;
  protected BodyDescriptor plainBodyPart = null;
  @Override
  public BodyDescriptor getPlainBodyPart() {
    return plainBodyPart;
  }
  /**
   * A null part clears the slot without moving partIdIndex.
   */
  public void setPlainBodyPart(BodyDescriptor plainBodyPart) {
    if (plainBodyPart != null)
      partIdIndex = plainBodyPart.partIndex + 1;
    this.plainBodyPart = plainBodyPart;
  }

  protected BodyDescriptor htmlBodyPart = null;
  
  public BodyDescriptor getHtmlBodyPart() {
    return htmlBodyPart;
  }
  public void setHtmlBodyPart(BodyDescriptor htmlBodyPart) {
    if (htmlBodyPart != null)
      partIdIndex = htmlBodyPart.partIndex + 1;
    this.htmlBodyPart = htmlBodyPart;
  }

  protected final List attachedbodyList = new ArrayList();
  /**
   * Read-only view over the live list, so later additions still show through it.
   */
  public List getAttachedbodyList() {
    return Collections.unmodifiableList(attachedbodyList);
  }
  public void addAttachedBodyPart(BodyDescriptor part) {
    if (part == null) {
      throw new NullPointerException(StringDecoder.decode(""));
    }
    partIdIndex = part.partIndex + 1;
    this.attachedbodyList.add(part);
  }
  
  /**
   * Resets numbering to 0 but leaves currentPart and any queued content fields as they are.
   */
  public void clearAllBodyParts() {
    plainBodyPart = null;
    htmlBodyPart = null;
    attachedbodyList.clear();
    partIdIndex = 0;
  }

  protected BodyDescriptor currentPart = null;

  @Override
  public BodyDescriptor getCurrentBodyPart() {
    return currentPart;
  }

  @Override
  public BodyDescriptor startCurrentBodyParse(String mimetype, String charset, String encodeType) {
    return startCurrentBodyParse(mimetype, charset, encodeType, false);
  } 

  @Override
  @SuppressWarnings("rawtypes")
  public BodyDescriptor startCurrentBodyParse(String mimetype, String charset, String encodeType, boolean attachedBody) {
    // Opening a part while another is still open throws unless the open part's index is -1, so
    // endCurrentBodyPart must be called between parts.
    if (currentPart != null && currentPart.getPartIndex() != -1) {
      throw new IllegalStateException(StringDecoder.decode(""));
    } 

    currentPart = createBodyPart(mimetype, attachedBody);
    currentPart.setMimeType(mimetype);
    currentPart.setCharset(charset);
    currentPart.setEncoding(encodeType);
    // Assigns, then advances: with partIdIndex 2 the part gets index 2 and the counter becomes 3.
    currentPart.setPartIndex(partIdIndex++);
    // Replays content fields queued before the part began, then clears them so they are not
    // applied to the following part.
    for (Iterator itr = currentBodyCachedField.iterator(); itr.hasNext(); ) {
      IField field = (IField)itr.next();
      currentPart.parseField(field);
    } 
    currentBodyCachedField.clear();

    // The first part whose mimetype matches the first constant, ignoring case, fills plainBodyPart
    // and the first matching the second fills htmlBodyPart; repeats and other types join
    // attachedbodyList. Filing happens at start, not at end, and mimetype must be non-null.
    if (this.plainBodyPart == null && mimetype.equalsIgnoreCase(StringDecoder.decode("")))
      plainBodyPart = currentPart;
    else if (this.htmlBodyPart == null && mimetype.equalsIgnoreCase(StringDecoder.decode("")))
      htmlBodyPart = currentPart;
    else {
      attachedbodyList.add(currentPart);
    } 
    return currentPart;
  } 

  @Override
  public BodyDescriptor endCurrentBodyPart() {
    BodyDescriptor curr = currentPart;
    currentPart = null;
    currentBodyCachedField.clear();
    return curr;
  } 

  /**
   * Protected, non-final factory called by startCurrentBodyParse, so it can be overridden to build
   * another BodyDescriptor type from the same arguments.
   */
  protected BodyDescriptor createBodyPart(String mimetype, boolean attachedBody) {
      return new BodyDescriptor(mimetype);
  } 



  /**
   * Returns null when the field or its raw buffer is null or empty, or when parsing fails. The
   * bytes are read with binaryToString, unfolded and parsed; only an AddressException leads to a
   * second try that re-decodes them as GBK, or with a detected charset if that throws,
   * MIME-encodes the text and parses again. Each failure is logged as a warning with the text and
   * at debug with the stack trace.
   */
  public static final java.util.List parseAddressBody(IField curr) {
    List ml = null;
    if (curr != null) {
      ByteBuffer buf = curr.getBodyRawAsBuffer();
      if (buf != null && buf.hasRemaining()) {
        String str = StringUtils.binaryToString(buf) + StringDecoder.decode("");
        try {
          ml = HmailInternetAddrUtil.parse(MimeUtil.unfold(str), false, true);
        } catch (AddressException e) {
          try {
            ((Buffer) buf).mark();
            try {
              str = StringUtils.tryGetString(buf, StringUtils.CHARSET_GBK);
            } catch (Exception e1) {
              ((Buffer) buf).reset();
              Charset c = DetectHelper.guessCharset(buf, StringUtils.CHARSET_GBK.name());
              ((Buffer) buf).reset();
              str = StringUtils.getString(buf, c);
            } 
            // encodeText turns non-ASCII text into encoded-words, giving the address parser ASCII
            // input.
            ml = HmailInternetAddrUtil.parse(MimeUtility.encodeText(str, StringDecoder.decode(""), 
                                         StringDecoder.decode("")) + StringDecoder.decode(""), false);
          } catch (Throwable ex) {
            LOG.warn(StringDecoder.decode("") + str + StringDecoder.decode("") + ex);
            LOG.debug(StringDecoder.decode(""), ex);
          } 
        } catch (Throwable ex) {
          LOG.warn(StringDecoder.decode("") + str + StringDecoder.decode("") + ex);
          LOG.debug(StringDecoder.decode(""), ex);
        } 
      } 
    } 

    return ml;
  } 


  @SuppressWarnings("rawtypes")
  static void addToAddressList(List source, List to) {
    for (Iterator it = source.iterator(); it.hasNext(); ) {
      InternetAddress addr = (InternetAddress)it.next();
      if (addr.isGroup()) {
        try {
          InternetAddress[] group = addr.getGroup(false);
          if (group != null) {
            addToAddressList(Arrays.asList(group), to);
            continue;
          } 
        } catch (Exception e) {
        } 
      } 
      to.add(addr);
    } 
  } 
  
  public boolean isDotLineExist() {
    return dotLineExist;
  }
  
  public void setDotLineExist(boolean dotLineExist) {
    this.dotLineExist = dotLineExist;
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Map getJsonDetail() {
    Map m = new LinkedHashMap();
    m.put(StringDecoder.decode(""), sendDate);
    
    m.put(StringDecoder.decode(""), subject);
    
    m.put(StringDecoder.decode(""), sender);
    m.put(StringDecoder.decode(""), messageId);
    m.put(StringDecoder.decode(""), dotLineExist);
    
    m.put(StringDecoder.decode(""), plainBodyPart == null ? null : plainBodyPart.getJsonDetail());
    m.put(StringDecoder.decode(""), htmlBodyPart == null ? null : htmlBodyPart.getJsonDetail());
    
    m.put(StringDecoder.decode(""), attachedbodyList.size());
    List l = new ArrayList();
    for (Iterator it = attachedbodyList.iterator(); it.hasNext(); ) {
      BodyDescriptor v = (BodyDescriptor)it.next();
      l.add(v.getJsonDetail());
    } 
    if (l.size() > 0) {
      m.put(StringDecoder.decode(""), l);
    }
    return m;
  }

}
