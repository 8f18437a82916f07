/*
 * Defers a content header by queuing it in currentBodyCachedField, which startCurrentBodyParse
 * replays into the next body part it opens.
 */
package com.netease.mail.backend.mimeparser;

final class AttachedNameParser implements IMimeHeaderParser {

  @SuppressWarnings("unchecked")
  public boolean parseHeader(IField curr, Object obj) {
    ((MessageDescriptor)obj).currentBodyCachedField.add(curr);
    return false;
  }

}
