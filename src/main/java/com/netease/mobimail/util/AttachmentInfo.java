/*
 * Holds an attachment's content Uri, name, MIME type, size, file path and a state code, each read
 * and written through a plain getter and setter. State starts at -1 until setState runs, and the
 * other fields start as null or zero.
 */
package com.netease.mobimail.util;

import android.net.Uri;

public class AttachmentInfo {

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * These fields are package-private, so classes in this package can set them directly and skip
     * the setters.
     */
    Uri uri;
    String name;
    String mimeType;
    long size;
    String path;

    private int state = -1;

}
