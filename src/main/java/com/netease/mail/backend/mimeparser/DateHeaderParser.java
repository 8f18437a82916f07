/*
 * Parses the header body with a fresh MailDateFormat into sendDate; any failure is rethrown
 * wrapped in ParseException, so a bad date reaches the caller instead of leaving sendDate unset.
 */
package com.netease.mail.backend.mimeparser;

import javax.mail.internet.MailDateFormat;

final class DateHeaderParser implements IMimeHeaderParser {

  public boolean parseHeader(IField curr, Object obj) {
    try {
      MailDateFormat mf = new MailDateFormat();
      ((MessageDescriptor)obj).sendDate = mf.parse(curr.getBody());
    }
    catch (Exception e) {
      throw new ParseException(e);
    }

    return false;
  }

}
