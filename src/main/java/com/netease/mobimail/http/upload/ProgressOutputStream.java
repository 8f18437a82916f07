/*
 * Counts bytes passed to the wrapped stream and, after each write, reports the running count and
 * the fixed total to a ProgressCallback. A MailException from the callback is rethrown as an
 * IOException, which aborts the write.
 */
package com.netease.mobimail.http.upload;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.ProgressCallback;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 通过装饰者模式,对输出流添加监听器
 */
class ProgressOutputStream extends FilterOutputStream {

    private final ProgressCallback listener;
    private long bytesWritten = 0;
    private final long totalLength;

    public ProgressOutputStream(OutputStream out, ProgressCallback listener, long totalLength) {
        super(out);
        this.listener = listener;
        this.totalLength = totalLength;
    }

    @Override
    public void write(byte[] bytes, int i, int i1) throws IOException {
        // The slice is forwarded in one call instead of FilterOutputStream's byte-by-byte loop, so
        // the callback fires once per chunk; for example, writes of 4096 and then 1024 bytes
        // report 4096 and then 5120.
        out.write(bytes, i, i1);
        bytesWritten += i1;
        notifyProgress();
    }

    @Override
    public void write(int i) throws IOException {
        out.write(i);
        bytesWritten++;
        notifyProgress();
    }

    /**
     * 将已写入字节数和总长度通知监听器
     *
     * @throws IOException 监听器抛出异常时
     */
    private void notifyProgress() throws IOException {
        try {
            // With a null listener the bytes are still counted, but nothing is reported.
            if (listener != null) {
                listener.onProgress(bytesWritten, totalLength);
            }
        } catch (MailException e) {
            // Wrapping lets a callback stop an upload through the IOException-only signatures of
            // write and writeTo.
            throw new IOException(e);
        }
    }
}
