/*
 * Parses the header block of a MIME stream into a map keyed by upper-cased name plus a list of
 * custom X- headers. parse feeds the stream to a mime4j parser whose HeaderCollector writes
 * straight into this object's headers and customHeaders fields, which the getters then read.
 * Neither collection is cleared, so a second parse merges into the first.
 */
package com.netease.mobimail.module.mime;

import com.netease.mobimail.error.MailException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.MimeConfig;

public class MimeHeaders {
    HashMap headers;
    List customHeaders;
    private final HeaderCollector handler;

    private static final MimeConfig parser;

    static {
        // Values of -1 lift mime4j's limits on line length, header count and header length.
        parser = new MimeConfig.Builder()
                .setMaxLineLen(-1)
                .setMaxHeaderCount(-1)
                .setMaxHeaderLen(-1)
                .build();
    }

    public MimeHeaders() {
        super();
        headers = new HashMap();
        customHeaders = new ArrayList();
        handler = new HeaderCollector(this);
    }

    public void parse(InputStream in) {
        MimeStreamParser streamParser = new MimeStreamParser(parser);
        // Flat mode treats the body as a single part, so only the top-level headers reach the
        // handler.
        streamParser.setFlat();
        streamParser.setContentHandler(handler);

        try {
            streamParser.parse(in);
        } catch (MimeException ex) {
            throw sneakyThrow(new MailException(11));
        } catch (IOException ex) {
            throw sneakyThrow(new MailException(11));
        }
    }

    /**
     * Upper-casing makes lookup case-insensitive; Date comes back as a Date and other headers as
     * strings.
     */
    public Object getHeader(String key) {
        return headers.get(key.toUpperCase());
    }

    public String getHeaderValue(String key) {
        Object ret = getHeader(key);
        return ret != null ? ret.toString() : null;
    }

    public List getCustomHeaders() {
        return customHeaders;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
