/*
 * Multipart request body that reports upload progress. writeTo wraps the destination stream in
 * ProgressOutputStream with the entity's content length as the total, so each write made while
 * serializing the parts reaches the callback.
 */
package com.netease.mobimail.http.upload;

import com.netease.mobimail.sync.ProgressCallback;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 对MultipartEntity set监听器
 */
public class ProgressHttpEntity extends MultipartEntity {

    private final ProgressCallback listener;

    public ProgressHttpEntity(HttpMultipartMode mode, ProgressCallback listener) {
        super(mode);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(new ProgressOutputStream(output, listener, getContentLength()));
    }
}
