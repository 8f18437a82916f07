/*
 * An OutputStream that turns written bytes into strings and passes them to a ContentSource through
 * saveTo.
 */
package com.netease.mobimail.util;

import java.io.IOException;
import java.io.OutputStream;

public class TextOutputStream extends OutputStream {
    final ContentSource sink;

    private ContentSource target;

    public TextOutputStream(ContentSource target, ContentSource sink) {
        // Writes go to the constructor's second argument, and the first argument is kept in the
        // sink field.
        this.target = sink;
        this.sink = target;
    }

    @Override
    public void write(int i) throws IOException {
        // The single byte value becomes one char, so values 128 to 255 map to the matching Latin-1
        // characters.
        target.saveTo("" + (char)i);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int start, int length) throws IOException {
        // Decodes with the platform default charset, and the bytes from each call are decoded
        // separately.
        String content = new String(bytes, start, length);
        target.saveTo(content);
    }
}
