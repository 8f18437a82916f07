package com.netease.mobimail.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A template class used to get output stream , input stream of content source
 * and call save method to save this file.
 */
public abstract class ContentSource {

    public abstract InputStream openInputStream();

    public OutputStream openOutputStream() {
        return new TextOutputStream(this, this);
    }

    public abstract long getSize();

    public abstract void setMimeType(String mimeType) throws IOException;

    public abstract void saveTo(String destFile) throws IOException;
}
