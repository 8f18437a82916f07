/*
 * Read-only, indexed sequence of bytes; EMPTY is a shared zero-length instance.
 */
package com.netease.mail.backend.mimeparser.utils;

public interface ByteSequence {

    int length();

    byte byteAt(int index);

    byte[] toByteArray();

    ByteSequence EMPTY = new EmptyByteSequence();
}
