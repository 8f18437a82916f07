package com.netease.mail.backend.mimeparser.io;

import com.netease.mail.backend.mimeparser.BodyDescriptor;
import com.netease.mail.backend.mimeparser.IMimeMessage;
import com.netease.mail.backend.mimeparser.MessageDescriptor;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * I/O handler. This class handles the mail header and body input/output
 * operations.
 */
public interface IMessageIOHandler {

    /**
     * Init the handler in read mode.
     */
    void initForRead();

    /**
     * Init the handler in store mode.
     */
    void initForStore();

    void initForStoreByVolumeId(int volumeId);

    /**
     * End a thread of body output.
     */
    void endBodyData(BodyDescriptor desc);

    InputStream readFromBody(BodyDescriptor desc);

    /**
     * Mark the beginning of the action of writing a header.
     */
    void startHeaderData(IMimeMessage session);

    /**
     * Mark the end of the action of writing a header.
     */
    void endHeaderData(IMimeMessage session);

    InputStream readFromMessage(MessageDescriptor desc);

    /**
     * Here, raw data is input.
     * 
     * @param i
     *            A byte array of mail message headers
     * @param offset
     *            the start position in the array to copy
     * @param length
     *            the length of the data to write
     */
    void outputRawData(MessageDescriptor desc, byte[] i, int offset, int length);

    /**
     * Here, body data is input.
     * 
     * @param output
     *            the body data
     * @param trunc
     *            whether the body is truncated
     */
    void outputBodyData(BodyDescriptor desc, ByteBuffer output, boolean trunc);

    /**
     * Mark the end of action of writing a message.
     */
    void endOutput(MessageDescriptor desc);

    InputStream readDecodeDataFromBody(BodyDescriptor desc);

    InputStream readFromHeader(MessageDescriptor md);

    /**
     * Handler whose methods do nothing or return null.
     */
    abstract class AbstractMessageIOHandler implements IMessageIOHandler {
        @Override
        public void initForStore() {}

        @Override
        public void initForStoreByVolumeId(int volume) {}

        @Override
        public void initForRead() {}

        @Override
        public void endBodyData(BodyDescriptor desc) {}

        @Override
        public InputStream readFromBody(BodyDescriptor desc) {
            return null;
        }

        @Override
        public void startHeaderData(IMimeMessage session) {}

        @Override
        public void endHeaderData(IMimeMessage session) {}

        @Override
        public InputStream readFromMessage(MessageDescriptor desc) {
            return null;
        }

        @Override
        public void endOutput(MessageDescriptor desc) {}

        @Override
        public InputStream readDecodeDataFromBody(BodyDescriptor desc) {
            return null;
        }

        @Override
        public InputStream readFromHeader(MessageDescriptor md) {
            return null;
        }
    }
}
