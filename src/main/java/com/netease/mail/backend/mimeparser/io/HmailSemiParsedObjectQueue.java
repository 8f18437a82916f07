/*
 * A writer adds byte chunks and objects to a FIFO queue. Small chunks are packed into buffers of
 * bufferSize bytes (8192 by default), held in currentBuffer until an object, flush or closeWrite
 * queues them. A chunk larger than bufferSize is copied into its own buffer. A reader either polls
 * or peeks items directly, or uses ContentInputStream, which streams bytes from consecutive
 * ByteBuffers at the head of the queue and stops at the first other object. isEof is true once the
 * write side is closed and nothing is queued or pending.
 */
package com.netease.mail.backend.mimeparser.io;

import com.netease.mail.backend.utils.Pair;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HmailSemiParsedObjectQueue {
    /**
     * Once closeWrite sets this it is never cleared; both append methods then throw
     * IllegalStateException, and flush does nothing.
     */
    private boolean writeClosed = false;

    /* utility fields */
    private ByteBuffer currentBuffer = null;
    /**
     * Space counted as free in currentBuffer; append compares each chunk with it to decide whether
     * the chunk fits.
     */
    private int binaryGap = 0;
    /**
     * Capacity of each packing buffer; chunks longer than this are not packed.
     */
    private int bufferSize;

    /**
     * Holds, in write order, flipped ByteBuffers ready to read and any objects passed to
     * append(Object); readers take from the head.
     */
    final ConcurrentLinkedQueue objBufQueue = new ConcurrentLinkedQueue();

    public HmailSemiParsedObjectQueue(int bufSize) {
        bufferSize = bufSize;
    }

    public HmailSemiParsedObjectQueue() {
        this(8192);
    }

    /**
     * return true when the queue is empty and writer has closed the write side
     */
    public boolean isEof() {
        // The pending currentBuffer counts as data through hasData, so bytes that are not yet
        // flushed keep this false.
        return !hasData() && writeClosed;
    }

    /**
     * writer closes the write side;
     * after this method invoked, append method will throw IllegalStateException
     */
    synchronized public void closeWrite() {
        if (!writeClosed) {
            // Flush must run before the flag is set, because flush does nothing once writeClosed
            // is true; in the other order the last partial buffer would never be queued.
            flush();
            writeClosed = true;
        }
    }

    public boolean hasData() {
        if (!objBufQueue.isEmpty() || currentBuffer != null) {
            return true;
        }
        return false;
    }

    public void truncate() {
        // Discards everything queued and pending, then closes the write side, so a reader sees end
        // of data at its next check.
        objBufQueue.clear();
        currentBuffer = null;
        closeWrite();
    }

    public void append(ByteBuffer buf) {
        if (buf == null) {
            throw new IllegalArgumentException();
        }

        if (writeClosed) {
            throw new IllegalStateException(a.auu.a_2.c(""));
        }

        // Every branch copies all remaining bytes of buf, leaving its position at its limit; a
        // chunk with nothing remaining is ignored.
        int reserve = buf.remaining();
        if (reserve > 0) {
            if (reserve > bufferSize) {
                // add currentBuffer to queue first, then create a new
                // buffer, and add it to queue
                // Note the queue must use FIFO strategy

                if (currentBuffer != null) {
                    objBufQueue.offer(((Buffer) currentBuffer).flip());
                    currentBuffer = null;
                }

                // The oversized chunk gets a buffer of exactly its size and is queued as one item;
                // for example, with bufferSize 8192 a 10000-byte chunk becomes one 10000-byte
                // buffer.
                ByteBuffer largeBuffer = ByteBuffer
                        .allocate(reserve);
                objBufQueue.offer(((Buffer) largeBuffer.put(buf))
                        .flip());
            } else {
                if (currentBuffer == null) {
                    // The first small chunk after a flush starts a new buffer; for example, 100
                    // bytes into 8192 leaves a gap of 8092.
                    currentBuffer = ByteBuffer.allocate(bufferSize);
                    currentBuffer.put(buf);
                    binaryGap = bufferSize - reserve;
                } else {
                    // A chunk that fits is packed behind the earlier bytes; continuing the
                    // example, 8000 more bytes leave a gap of 92.
                    if (binaryGap >= reserve) {
                        currentBuffer.put(buf);
                        binaryGap -= reserve;
                    } else { // gap < reserve
                        // fill the rest of currentBuffer, queue it and
                        // start a new buffer with the remaining bytes

                        // first, shrink buf's limit to the gap,
                        // remembering the original limit
                        int limit = buf.limit();
                        ((Buffer) buf).limit(buf.position() + binaryGap);

                        // Because the limit was narrowed, put copies exactly binaryGap bytes and
                        // fills currentBuffer before it is queued; in the example, a 200-byte
                        // chunk puts 92 bytes here and 108 into the new buffer.
                        objBufQueue.offer(((Buffer) currentBuffer.put(buf))
                                .flip());

                        // second, restore buf
                        ((Buffer) buf).limit(limit);
                        currentBuffer = ByteBuffer.allocate(bufferSize).put(buf);
                        binaryGap = bufferSize - reserve;
                    }
                }
            }
        }
    }

    public void append(Object o) {
        if (writeClosed) {
            throw new IllegalStateException(a.auu.a_2.c(""));
        }

        if (o == null) {
            throw new NullPointerException(a.auu.a_2.c(""));
        }

        // Pending bytes are queued first so they come before the object, which keeps the read
        // order the same as the write order.
        if (currentBuffer != null) {
            objBufQueue.offer(((Buffer) currentBuffer).flip());
            currentBuffer = null;
        }

        objBufQueue.offer(o);
    }

    public void flush() {
        // Only the partial buffer is pushed; the next small chunk starts a new buffer, so repeated
        // flushes can leave several part-filled buffers in the queue.
        if (!writeClosed && currentBuffer != null) {
            objBufQueue.offer(((Buffer) currentBuffer).flip());
            currentBuffer = null;
        }
    }

    public Object pollObject() {
        // Removes and returns the head, which may be a ByteBuffer or an appended object; bytes
        // still held in currentBuffer are not visible here until flushed.
        return objBufQueue.poll();
    }

    public Object peekObject() {
        return objBufQueue.peek();
    }

    public ContentInputStream createContentStream() {
        // Each stream keeps its own eof flag, which never resets, so reading the bytes after an
        // object where a stream stopped needs a new stream.
        return new ContentInputStream();
    }

    /**
     * Reads the queued byte buffers up to the first non-buffer object.
     */
    public class ContentInputStream extends InputStream {

        /* buffer field */
        private ByteBuffer currentBuf = null;

        /* status field */
        private boolean wait = false;

        /**
         * Set when the queue is closed and empty, or when an object other than a ByteBuffer is at
         * the head; after that every read and skip returns -1.
         */
        private boolean eof = false;

        public boolean isWait() {
            // True when the last fillBuffer found the queue empty while the write side was still
            // open; read then returns -1 without setting eof, so callers use this to tell "no data
            // yet" from end of content.
            return wait;
        }

        public boolean isEof() {
            return eof;
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public int read() {
            if (!eof) {
                // currentBuf is either null or still has bytes, so get() cannot underflow; it is
                // dropped as soon as it is empty, so the next call takes the next buffer from the
                // queue.
                if (currentBuf != null || fillBuffer() >= 0) {
                    int b = currentBuf.get() & 0xFF;

                    if (!currentBuf.hasRemaining()) {
                        currentBuf = null;
                    }

                    return b;
                }
                return -1;
            }
            return -1;
        }

        @Override
        public int read(byte[] byteArray, int offset, int length) {
            if (!eof) {
                int len = length;
                if (currentBuf != null || fillBuffer() >= 0) {
                    // At most the rest of one queued buffer is returned per call, so a call can
                    // return fewer than length bytes even when more buffers are queued.
                    if (len > currentBuf.remaining()) {
                        len = currentBuf.remaining();
                    }

                    currentBuf.get(byteArray, offset, len);
                    if (!currentBuf.hasRemaining()) {
                        currentBuf = null;
                    }

                    return len;
                }

                return -1;
            }
            return -1;
        }

        @Override
        public long skip(long n) {
            if (!eof) {
                long remain = n;
                while (remain > 0) {
                    if (currentBuf != null || fillBuffer() >= 0) {

                        // Whole buffers are dropped while they are no larger than what is left to
                        // skip; the last one only has its position moved. For example, n = 10 with
                        // buffers of 4 and 3 bytes followed by an object: remain goes 10, 6, 3,
                        // then fillBuffer reports the end and 7 is returned.
                        if (remain >= currentBuf.remaining()) {
                            remain -= currentBuf.remaining();
                            currentBuf = null;
                            continue;
                        }

                        ((Buffer) currentBuf)
                                .position((int) remain + currentBuf.position());
                        remain = 0;
                    } else {
                        // Returns the count skipped so far, or -1 if nothing was skipped; this
                        // branch is also taken when the writer has not supplied more data yet.
                        return n != remain ? n - remain : -1;
                    }
                }

                return n - remain;
            }
            return -1;
        }

        /**
         * Takes the next byte buffer from the queue.
         * Returns its size, -1 at the end of content, or -2 when the writer
         * has not supplied more data yet.
         */
        private int fillBuffer() {
            wait = false;

            // The head is only peeked first so that an object that is not a ByteBuffer stays
            // queued for pollObject.
            Object o = HmailSemiParsedObjectQueue.this.objBufQueue.peek();
            if (o == null) {
                if (HmailSemiParsedObjectQueue.this.isEof()) {
                    eof = true;
                    return -1;
                }
                wait = true;
                return -2;
            }
            if (!(o instanceof ByteBuffer)) {
                eof = true;
                return -1;
            }

            currentBuf = (ByteBuffer) HmailSemiParsedObjectQueue.this.objBufQueue.poll();
            return currentBuf.remaining();
        }
    }

    /**
     * Pair<Object, Object>
     */
    public static class PairObject extends Pair {

        public PairObject(Object t, Object u) {
            super(t, u);
        }

        /**
         * @param source
         *            a ByteBuffer's remaining bytes are copied into a byte array,
         *            any other value is stored as it is
         */
        public static PairObject getInstance(Object s, Object source) {
            // Copying the remaining bytes moves the source buffer's position to its limit.
            if (source instanceof ByteBuffer) {
                ByteBuffer buf = (ByteBuffer) source;
                byte[] bytes = new byte[buf.remaining()];
                buf.get(bytes);

                return new PairObject(s, bytes);
            }

            return new PairObject(s, source);
        }
    }
}
