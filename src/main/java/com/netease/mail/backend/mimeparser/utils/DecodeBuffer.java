/*
 * Builds a decoded string from a mix of raw byte runs and ready text. Consecutive byte runs in the
 * same charset are gathered in byteBuffer and decoded together. They are decoded into sb when text
 * is appended or when the charset changes. Whitespace collected in whiteStrBuilder is written only
 * after a segment that was not encoded, or when forced. getAsString joins sb with any bytes still
 * pending.
 */
package com.netease.mail.backend.mimeparser.utils;

import com.netease.mail.backend.utils.ResizableByteBuffer;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Transit decode buffer for mail parsing. This class is used to handle buffer operations
 * during mail decoding.
 */
@SuppressWarnings("unused")
class DecodeBuffer {
    private Charset latestCharset = null;

    private StringBuilder sb = new StringBuilder();

    private ResizableByteBuffer byteBuffer = null;

    /**
     * Passed to each asString call that decodes pending bytes.
     */
    private boolean stopOnMalformedInput = false;

    StringBuilder whiteStrBuilder = new StringBuilder();

    boolean prevWasEncoded = false;

    String retString = null;

    DecodeBuffer(String charsetName) {
        if (null == charsetName) {
            latestCharset = Charset.defaultCharset();
        } else {
            latestCharset = Charset.forName(charsetName);
        }
    }

    public boolean isStopOnMalformedInput() {
        return stopOnMalformedInput;
    }

    public void setStopOnMalformedInput(boolean stopOnMalformedInput) {
        this.stopOnMalformedInput = stopOnMalformedInput;
    }

    public void appendWhiteString(boolean ignore) throws CharacterCodingException {

        // Whitespace between two encoded segments is held back unless ignore is true;
        // whiteStrBuilder is cleared only when it is written out.
        if (ignore || (!prevWasEncoded && whiteStrBuilder.length() > 0)) {
            appendString(whiteStrBuilder);
            whiteStrBuilder.setLength(0);
        }
    }

    /**
     * @param bytes  
     *              byte array 
     * @param offset 
     *              start point of the array
     * @param length
     *              the length of the bytes to copy
     */
    public void appendBytes(byte[] bytes, int offset, int length, Charset charset, boolean isWhiteString)
            throws CharacterCodingException {

        if (isWhiteString) {
            appendWhiteString(false);
        }

        if (null != bytes && length != 0) {
            // A change of charset decodes the bytes gathered so far with the old charset first, so
            // bytes in different charsets are never decoded together.
            if (!charset.equals(latestCharset) && byteBuffer != null
                    && byteBuffer.position() > 0) {
                sb.append(byteBuffer.position(0)
                        .asString(latestCharset, stopOnMalformedInput));
                byteBuffer = null;
            }

            if (null == byteBuffer) {
                // The first run starts the buffer from the given range, and the position moves to
                // the limit so that later put calls append after it.
                byteBuffer = ResizableByteBuffer.wrap(bytes, offset, length);
                byteBuffer.position(byteBuffer.limit());
            } else {
                byteBuffer.put(bytes, offset, length);
            }

            latestCharset = charset;
        }
    }

    public void appendString(CharSequence string) throws CharacterCodingException {
        if (null != string && string.length() != 0) {
            // Pending bytes are decoded before the text is added, keeping the output in arrival
            // order.
            if (byteBuffer != null && byteBuffer.position() > 0) {
                byteBuffer.position(0);
                sb.append(byteBuffer.position(0).asString(latestCharset,
                        stopOnMalformedInput));

                byteBuffer = null;
            }

            sb.append(string);
        }
    }

    public String getAsString() throws CharacterCodingException {
        String ret = null;

        if (sb.length() == 0) {
            // With no text yet, pending bytes are decoded on their own; a missing or empty buffer
            // gives an empty string.
            ret = ((null == byteBuffer || byteBuffer.limit() == 0) ? "" : byteBuffer
                    .position(0).asString(latestCharset, stopOnMalformedInput));
        } else {
            if (null != byteBuffer && byteBuffer.position() > 0) {
                // Here the pending bytes are decoded by the String constructor over the first
                // limit bytes, without the stopOnMalformedInput setting.
                sb.append(new String(byteBuffer.array(),
                        byteBuffer.arrayOffset(), byteBuffer.limit(),
                        latestCharset));
            }

            ret = sb.toString();
        }

        return ret;
    }
}
