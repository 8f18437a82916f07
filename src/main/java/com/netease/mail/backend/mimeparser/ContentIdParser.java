/*
 * Queues the content-ID header on currentBodyCachedField so it is applied to the next body part
 * that MessageDescriptor starts.
 */
package com.netease.mail.backend.mimeparser;

final class ContentIdParser implements IMimeHeaderParser {

  @SuppressWarnings("unchecked")
  public boolean parseHeader(IField curr, Object obj) {
    ((MessageDescriptor)obj).currentBodyCachedField.add(curr);
    return false;
  }

}
