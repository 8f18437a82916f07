/*
 * Holds an IMAP literal as raw bytes read from a LiteralStream, and exposes it either as text or
 * as a stream.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.module.io.LiteralStream;
import com.netease.mobimail.util.CharsetConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImapByteString extends ImapValue
{

    private byte                        data[];

    public ImapByteString(LiteralStream literalStream)
        throws IOException
    {
        data = new byte[literalStream.getLength()];
        int offset;
        // Reads until the announced length is filled; on early end of stream (-1) the remaining
        // bytes stay zero.
        for (offset = 0; offset < data.length;)
        {
            int read = literalStream.read(data, offset, data.length - offset);
            if (-1 == read)
                break;
            offset += read;
        }

    }

    public String getValue()
    {
        // Maps each byte to one character, so the bytes can be recovered without loss.
        return CharsetConverter.toLatin1String(data);
    }

    public InputStream openStream()
    {
        // Each call returns a new stream that starts at the first byte.
        return new ByteArrayInputStream(data);
    }
}
