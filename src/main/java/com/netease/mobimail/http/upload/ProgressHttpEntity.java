package com.netease.mobimail.http.upload;

import com.netease.mobimail.sync.ProgressCallback;

import java.io.OutputStream;

import org.a.a.a.a.e;
import org.a.a.a.a.h;

/**
 * 对h set监听器
 */
public class ProgressHttpEntity extends h {

    private final ProgressCallback listener;

    public ProgressHttpEntity(e wrapped, ProgressCallback listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream output) {
        super.writeTo(new ProgressOutputStream(output, listener, getContentLength()));
    }
}
