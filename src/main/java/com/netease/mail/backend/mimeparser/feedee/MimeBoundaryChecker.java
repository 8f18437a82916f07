/*
 * Recognizes MIME delimiter lines for one boundary. The constructor stores the boundary prefixed
 * by two hyphens, and isDelimiterLine compares the start of a line with it, noting a closing
 * delimiter that adds two more hyphens. The comparison reads eight bytes at a time from heap
 * arrays through sun.misc.Unsafe when that instance can be obtained, and otherwise compares byte
 * by byte through the ByteBuffer.
 */
package com.netease.mail.backend.mimeparser.feedee;

import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import strings.codec.StringDecoder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import sun.misc.Unsafe;

final class MimeBoundaryChecker {

    private static int BYTE_ARRAY_BASE_OFFSET;
    private static Unsafe theUnsafe;

    static {
        // Any failure to obtain the instance leaves theUnsafe null, which sends every comparison
        // to the byte-by-byte path.
        try {
            Field f = Unsafe.class.getDeclaredField(StringDecoder.decode(""));
            f.setAccessible(true);
            theUnsafe = (Unsafe)f.get(Unsafe.class);
            BYTE_ARRAY_BASE_OFFSET = theUnsafe.arrayBaseOffset(byte[].class);
        } catch (SecurityException e) {
               theUnsafe = null;
        } catch (Throwable e) {
            theUnsafe = null;
        }
    }

    private final byte[] delimiter;
    private final int delimiterLength;
    private boolean lastPart = false;

    public MimeBoundaryChecker(String boundary) {
        delimiter = new byte[boundary.length() + 2];
        delimiter[0] = '-';
        delimiter[1] = '-';
        for(int i=0; i < boundary.length(); ++i) {
            // Each char is narrowed to its low eight bits; a CR or LF in the boundary is rejected.
            byte c = (byte)boundary.charAt(i);
            if (c == '\r' || c == '\n') {
                throw new IllegalArgumentException(StringDecoder.decode(""));
            }
            delimiter[i+2] = c;
        }
        delimiterLength = delimiter.length;
    }

    public boolean isLastPart() {
        return lastPart;
    }

    /**
     * End of input counts as a closing delimiter. Otherwise the line needs a terminator ordered
     * after CR and, excluding it, at least the delimiter's length; bytes after the delimiter other
     * than a trailing "--" are not checked. For boundary b1 the delimiter is --b1, so the line
     * --b1-- with a two-byte terminator gives remainingLength 6, matches, and sets lastPart.
     */
    public boolean isDelimiterLine(ByteBuffer line, LineTerminator terminator, boolean eof) {
        if (eof) {
            lastPart = true;
            return true;
        }
        if (line.hasRemaining()) {
            if (terminator == null) {
                terminator = LineTerminator.checkByteBuffer(line);
            }
            if (terminator.compareTo(LineTerminator.CR) > 0) {
                int pos = line.position();
                int remainingLength = line.limit() - terminator.getCount() - pos;
                if (remainingLength >= delimiterLength) {
                    if (line.get(pos) == '-') {
                        if (arrayEquals(delimiter, 0, line, 0, delimiterLength)) {
                            if (remainingLength >= delimiterLength + 2) {
                                if (line.get(pos + delimiterLength) == '-' && line.get(pos + delimiterLength + 1) == '-') {
                                    this.lastPart = true;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean arrayEquals(byte[] a1, int off1, byte[] a2, int off2, int len) {
        if (a1 == a2 && off1 == off2 ) {
            return true;
        }
        if (off1 + len > a1.length || off2 + len > a2.length) {
            return false;
        }
        // For len 10, nTimes is 1: one long compare covers bytes 0 to 7, and the loop below checks
        // bytes 8 and 9.
        int nTimes = len >> 3;
        int base1 = off1 + BYTE_ARRAY_BASE_OFFSET;
        int base2 = off2 + BYTE_ARRAY_BASE_OFFSET;
        // compare eight bytes at a time, then the rest byte by byte
        for(int i=0; i < (nTimes << 3); i += 8) {
            if (theUnsafe.getLong(a1, (long) base1 + i) != theUnsafe.getLong(a2, (long) base2 + i)) {
                return false;
            }
        }
        for(int i=  (nTimes << 3); i < len; i++) {
            if (a1[off1 + i] != a2[off2 + i]) {
                return false;
            }
        }
        return true;
    }

    private boolean arrayEquals(byte[] a1, int off1, ByteBuffer a2, int off2, int len) {
        // The word compare needs a heap buffer; the index into the backing array adds arrayOffset
        // and position to off2.
        boolean isUnsafeUsful = a2.hasArray() && theUnsafe != null;
        if (isUnsafeUsful) {
            if (a2.position() + len <= a2.limit()) {
                return arrayEquals(a1, off1, a2.array(), a2.arrayOffset() + a2.position() + off2, len);
            } else {
                return false;
            }
        } else {
            // The fallback reads through get and is true only if all len bytes were compared, so a
            // buffer that is too short fails.
            int p2 = a2.position() + off2;
            int i = 0;
            for(; i < len && off1 < a1.length && p2 < a2.limit(); ++i, ++off1, ++p2) {
                if (a1[off1] != a2.get(p2)) {
                    return false;
                }
            }
            return i == len;
        }
    }
}
