/*
 * Turns one address header into InternetAddress entries on a MessageDescriptor. The body is parsed
 * by MessageDescriptor.parseAddressBody, and the first letter of the trimmed header name, in
 * either case, picks the target: f from, t to, c cc, b bcc, r replyTo, s sender. List targets are
 * created on first use and grown by addToAddressList, so repeated headers of one kind accumulate.
 */
package com.netease.mail.backend.mimeparser;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

final class AddressHeaderParser implements IMimeHeaderParser {

  @SuppressWarnings({"unchecked" })
  public boolean parseHeader(IField curr, Object obj) {
    List ml = MessageDescriptor.parseAddressBody(curr);

    // A header that yields no addresses leaves every field untouched, including lists that are
    // still null.
    if (ml == null || ml.isEmpty())
      return false;
    InternetAddress addr;
    switch (curr.getName().trim().charAt(0)) {
      case 'f':
      case 'F':
        if (((MessageDescriptor)obj).from == null) {
          ((MessageDescriptor)obj).from = new ArrayList();
        }
        MessageDescriptor.addToAddressList(ml, ((MessageDescriptor)obj).from);
        break;
      case 't':
      case 'T':
        if (((MessageDescriptor)obj).to == null) {
          ((MessageDescriptor)obj).to = new ArrayList();
        }
        MessageDescriptor.addToAddressList(ml, ((MessageDescriptor)obj).to);
        break;
      case 'c':
      case 'C':
        if (((MessageDescriptor)obj).cc == null) {
          ((MessageDescriptor)obj).cc = new ArrayList();
        }
        MessageDescriptor.addToAddressList(ml, ((MessageDescriptor)obj).cc);
        break;
      case 'b':
      case 'B':
        if (((MessageDescriptor)obj).bcc == null) {
          ((MessageDescriptor)obj).bcc = new ArrayList();
        }
        MessageDescriptor.addToAddressList(ml, ((MessageDescriptor)obj).bcc);
        break;
      case 's':
      case 'S':
        // Sender keeps only the first parsed address, and a later Sender header replaces the
        // earlier one.
        addr = ((InternetAddress)ml.get(0));
        ((MessageDescriptor)obj).sender = addr;
        break;
      case 'r':
      case 'R':
        if (((MessageDescriptor)obj).replyTo == null) {
          ((MessageDescriptor)obj).replyTo = new ArrayList();
        }
        MessageDescriptor.addToAddressList(ml, ((MessageDescriptor)obj).replyTo);
        break;
    }
    
    return false;
  }

}
