/*
 * Read-only description of a body's content: MIME type and its two parts, charset, transfer
 * encoding, type parameters and length.
 */
package com.netease.mail.backend.mimeparser.internal;

import java.util.Map;

public interface ContentDescriptor {

    String getMimeType();
    
    String getMediaType();
    
    String getSubType();
    
    String getCharset();
    
    String getTransferEncoding();
    
    Map getContentTypeParameters();
    
    long getContentLength();

}
