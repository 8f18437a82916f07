/*
 * Drives the parser from an InputStream. Each read fills a 64 KiB buffer, every complete line is
 * fed with its detected terminator, the partial tail is moved to the front for the next read, and
 * the queue is drained after each read. At end of stream the tail is fed as final input, and the
 * last split result is returned.
 */
package com.netease.mail.backend.mimeparser.feedee;

import com.netease.mail.backend.mimeparser.MimeParserConfig;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.utils.ByteUtils;
import strings.codec.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class HmailMimeStreamParser extends HmailMimeParser {

    private final InputStream input;

    public HmailMimeStreamParser(InputStream is) {
        this(null, is);
    }

    public HmailMimeStreamParser(MimeParserConfig config, InputStream is) {
        super(config);
        if (is == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
        this.input = is;
    }

    @Override
    public boolean split(boolean ignored) throws IOException {
        // One call parses the whole stream, so a second call after completion is rejected; the
        // argument is ignored.
        if (isCompleted()) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        final byte[] copied = new byte[65536];

        // last keeps the byte before the current one across reads, so a CR ending one read and an
        // LF starting the next still give CRLF.
        byte last = 0;
        byte c;
        int pos = 0;
        ByteBuffer buffer = ByteBuffer.wrap(copied);
        for(;;) {
            int readCount = input.read(copied, pos, copied.length - pos);
            if (readCount == -1) {
                break;
            }
            int endPos = pos + readCount;
            buffer.clear();
            for(;pos < endPos; pos++) {
                c = copied[pos];
                if (c == '\n') {
                    buffer.limit(pos + 1);
                    if (last == '\r') {
                        feedLineBuf(buffer, LineTerminator.CRLF, false);
                    } else {
                        feedLineBuf(buffer, LineTerminator.LF, false);
                    }
                }
                last = copied[pos];
            }
            // Position 0 means no line was fed during this read. A full buffer is then fed whole
            // with no terminator; otherwise pos stays at endPos, so the next read appends to it.
            if (buffer.position() == 0) {
                // a full buffer without any line end is fed as it is
                if (endPos >= copied.length) {
                    buffer.limit(endPos);
                    feedLineBuf(buffer, LineTerminator.NONE, false);
                    pos = 0;
                }
            } else {
                // move the unfinished line to the start of the buffer
                if (buffer.position() < endPos) {
                    // For example, a tail starting at 100 with endPos 103 copies three bytes to
                    // 0..2, and the next read starts at 3.
                    pos = 0;
                    for (int i = buffer.position(); i < endPos; ++i, ++pos) {
                        copied[pos] = copied[i];
                    }
                } else {
                    pos = 0;
                }
            }
            super.split(false);
        }
        // Any unterminated tail, or else an empty buffer, is fed with end of input set, which
        // closes the queue before the final split.
        if (pos > 0) {
            buffer.clear().limit(pos);
        } else {
            buffer = ByteUtils.EMPTY_BYTE_BUFFER;
        }
        feedLineBuf(buffer, LineTerminator.NONE, true);
        return super.split(true);
    }
}
