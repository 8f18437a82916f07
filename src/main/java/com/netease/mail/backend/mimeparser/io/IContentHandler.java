package com.netease.mail.backend.mimeparser.io;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.internal.MimeBodyDescriptor;

import java.nio.ByteBuffer;

/**
 * Consumer of MIME parsing events such as startMessage, endMessage,
 * startHeader, field and body.
 */
public interface IContentHandler {
    void field(IField field);

    /**
     * Start of a header.
     */
    void startHeader();

    /**
     * End of header
     * 
     * @param truncate
     *            true if header is truncated
     */
    void endHeader(boolean truncate);

    /**
     * start a body part
     * 
     * @param boundary
     *            the boundary
     */
    void startBodyPart(byte[] boundary);

    /**
     * End of Body part
     */
    void endBodyPart();

    /**
     * Start a rfc822-msg
     */
    void startMessage();

    /**
     * End of a message
     * 
     * @param endSeq
     *            the end sequence of message
     */
    void endMessage(byte[] endSeq);

    /**
     * start a nested message
     * @param desc  
     *             the outer body descriptor
     */
    void startNestedBody(MimeBodyDescriptor desc);
    
    /**
     * Raw unstructured data
     * @param raw       raw data collected
     * @param offset
     * @param length
     */
    void raw(byte[] raw, int offset, int length);

    /**
     * A chunk of body data
     * 
     * @param desc
     * @param bodyChunk
     * @param truncate
     */
    void body(MimeBodyDescriptor desc, ByteBuffer bodyChunk, boolean truncate);

    /**
     * End of the body
     * 
     * @param boundary
     */
    void endBody(byte[] boundary);

    void endDataStream();

    /**
     * Generic handler of multipart type
     * 
     * @param desc
     */
    void startMultipart(MimeBodyDescriptor desc);

    void endMultipart(byte[] boundary);

    void preamble(ByteBuffer chunk);

    void epilogue(ByteBuffer chunk);

}
