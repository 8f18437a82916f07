/*
 * Keeps a byte array and a count of used bytes (len), growing the array when appends go past its
 * end; bytes beyond len are ignored by every read method. The array can be shared with the caller
 * or copied at construction, and buffer() returns the field itself.
 */
package com.netease.mail.backend.mimeparser.utils;

/**
 * A growable byte buffer.
 * 
 * This class is designed to manage bytes.
 * 
 * final class(may not be extended)
 */
public final class ByteArrayBuffer implements ByteSequence {
    private byte buffer[];
    private int len;

    public ByteArrayBuffer(int capacity) {
        if (capacity < 0)
            throw new IllegalArgumentException(a.auu.a_2.c(""));
        buffer = new byte[capacity];
    }

    public ByteArrayBuffer(byte buf[], boolean share) {
        this(buf, buf.length, share);
    }

    public ByteArrayBuffer(byte buf[], int count, boolean share) {
        if (buf == null)
            throw new IllegalArgumentException();

        if (count < 0 || count > buf.length)
            throw new IllegalArgumentException();

        if (share) {
            // In shared mode the caller's array is kept, so appends write into it until expand
            // replaces it with a new array.
            buffer = buf;
        } else {
            buffer = new byte[count];
            System.arraycopy(buf, 0, buffer, 0, count);
        }

        len = count;
    }

    private void expand(int l) {
        // Grows to twice the current capacity or the needed length, whichever is larger; for
        // example, capacity 16 needing 40 gets 40, and needing 20 gets 32. Only the first len
        // bytes are copied.
        byte newBuffer[] = new byte[Math.max(buffer.length << 1, l)];
        System.arraycopy(buffer, 0, newBuffer, 0, len);
        buffer = newBuffer;
    }

    public void append(byte b[], int off, int l) {
        if (b == null) {
            return;
        }

        // The off + l < 0 check catches int overflow of the sum.
        if (off < 0 || off > b.length || l < 0
                || off + l < 0 || off + l > b.length) {
            throw new IndexOutOfBoundsException();
        }

        if (l == 0) {
            return;
        }

        int new_len = len + l;
        if (new_len > buffer.length) {
            expand(new_len);
        }

        System.arraycopy(b, off, buffer, len, l);
        this.len = new_len;
    }

    public void append(int b) {
        int newLen = len + 1;
        if (newLen > buffer.length) {
            expand(newLen);
        }
        // Only the low 8 bits of b are stored.
        buffer[len] = (byte) b;
        len = newLen;
    }

    public void clear() {
        // Keeps the array and its capacity; the old bytes stay until they are overwritten.
        len = 0;
    }

    public byte[] toByteArray() {
        byte newBuf[] = new byte[len];
        if (len > 0) {
            System.arraycopy(buffer, 0, newBuf, 0, len);
        }
        return newBuf;
    }

    public byte byteAt(int i) {
        if (i < 0 || i >= len) {
            throw new IndexOutOfBoundsException();
        }

        return buffer[i];
    }

    public int capacity() {
        return buffer.length;
    }

    public int length() {
        return len;
    }

    /**
     * Returns the backing array.
     */
    public byte[] buffer() {
        return buffer;
    }

    public int indexOf(byte b) {
        return indexOf(b, 0, len);
    }

    /**
     * Clamps start to 0 and end to len instead of throwing; returns -1 when the range is empty or
     * inverted.
     */
    public int indexOf(byte b, int start, int end) {
        if (start < 0) {
            start = 0;
        }

        if (end > this.len) {
            end = len;
        }

        if (start > end) {
            return -1;
        }

        for (; start < end; ++start) {
            if (buffer[start] == b) {
                return start;
            }
        }

        return -1;
    }

    public void setLength(int len) {
        // The length may be set up to the capacity, which exposes bytes that were in the array
        // beyond the old length.
        if (len < 0 || len > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        this.len = len;
    }

    public boolean isEmpty() {
        return len == 0;
    }

    public boolean isFull() {
        return len == buffer.length;
    }

    public String toString() {
        // Decodes with the platform default charset.
        return new String(toByteArray());
    }
}
