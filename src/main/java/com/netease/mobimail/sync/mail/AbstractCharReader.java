/*
 * Gives character parsers over an InputBuffer helpers that turn end of input (-1) into an
 * IOException instead of returning it. Subclasses peek with readNext, consume with readChar or
 * expect, and skip runs of characters.
 */
package com.netease.mobimail.sync.mail;

import com.netease.mobimail.module.io.InputBuffer;

import java.io.IOException;
import java.util.List;

public abstract class AbstractCharReader {
    protected InputBuffer reader;

    public AbstractCharReader(final InputBuffer reader) {
        this.reader = reader;
    }

    // Looks at the next character without consuming it.
    protected int readNext() throws IOException {
        int next = reader.peek();
        if (next == -1) {
            throw endOfStream();
        }
        return next;
    }

    protected int readChar() throws IOException {
        int c = reader.read();
        if (c == -1) {
            throw endOfStream();
        }
        return c;
    }

    /**
     * Consumes one character whatever it is, so after a mismatch the input has already moved past
     * it.
     */
    protected void expect(final char c) throws IOException {
        int x = readChar();
        if (x != c) {
            throw new IOException(String.format("expected %c but got %c", c, (char) x));
        }
    }

    protected static IOException endOfStream() {
        return new IOException("end of stream");
    }

    @SuppressWarnings("rawtypes")
    protected void skipChars(final List chars) throws IOException {
        int c = readNext();
        while (chars.contains((char) c)) {
            readChar();
            c = readNext();
        }
    }

    protected void skipChar(final char ch) throws IOException {
        int c = readNext();
        while (c == ch) {
            readChar();
            c = readNext();
        }

    }
}
