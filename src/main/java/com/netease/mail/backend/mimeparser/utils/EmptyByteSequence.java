/*
 * Zero-length ByteSequence: byteAt always throws, and toByteArray returns one shared empty array.
 */
package com.netease.mail.backend.mimeparser.utils;

final class EmptyByteSequence implements ByteSequence {

    private static final byte[] EMPTY_BYTES = new byte[0];

    @Override
    public int length() {
        return 0;
    }

    @Override
    public byte byteAt(int i) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public byte[] toByteArray() {
        return EMPTY_BYTES;
    }
}
