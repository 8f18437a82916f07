/*
 * Fills a MessageDescriptor's single-valued text headers, choosing the field by the first letter
 * of the trimmed name in either case: m messageId, s subject, i inReplyTo, r references. Other
 * letters are ignored, and a later header overwrites an earlier one.
 */
package com.netease.mail.backend.mimeparser;

import java.nio.ByteBuffer;

import com.netease.mail.backend.mimeparser.utils.HmailDecoder;

import decoding.strings.StringDecoder;

final class StringHeaderParser implements IMimeHeaderParser {

  public boolean parseHeader(IField curr, Object obj) {
    switch (curr.getName().trim().charAt(0)) {
      case 'm':
      case 'M':
        ((MessageDescriptor)obj).messageId = curr.getBody();
        break;
      case 's':
      case 'S':
        // Subject is decoded from the raw bytes so encoded-words are resolved; the other three
        // keep getBody() as given.
        ByteBuffer buf = curr.getBodyRawAsBuffer();
        String str = HmailDecoder.decodeEncodedWordBytes(buf, StringDecoder.decode(""), true, true);
        ((MessageDescriptor)obj).subject = str;
        break;
      case 'i':
      case 'I':
        ((MessageDescriptor)obj).inReplyTo = curr.getBody();
        break;
      case 'r':
      case 'R':
        ((MessageDescriptor)obj).references = curr.getBody();
        break;
    }

    return false;
  }

}
