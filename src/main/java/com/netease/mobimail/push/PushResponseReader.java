/*
 * Reads one length-prefixed frame per readResponse call and parses exactly that many bytes as XML.
 * An XML error closes the underlying reader and becomes MailException(16).
 */
package com.netease.mobimail.push;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlException;
import com.simple.xml.tree.XmlParser;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.InputBuffer;
import com.netease.mobimail.module.io.LiteralStream;
import com.netease.mobimail.sync.mail.AbstractCharReader;

import java.io.IOException;
import java.io.InputStream;

public class PushResponseReader extends AbstractCharReader {
	public PushResponseReader(InputStream source) {
		super(new InputBuffer(source));
	}
	
	public PushResponse readResponse() throws MailException, IOException {
		int size = this.readLength();
		LiteralStream source = new LiteralStream(reader,size,null);
		XmlDocument xml = null;
		try {
			xml = new XmlParser().parse(source);
			// only the frame is consumed; the connection stays open for the next one
			source.close();
			
			return new PushResponse(size,xml);
		} catch(XmlException e) {
			reader.close();
			e.printStackTrace();
			throw new MailException(16,e.getMessage(),e);
		}
	}
	
	private int readLength() throws IOException {
		byte[] lengths = new byte[4];
		this.reader.read(lengths);
		
		// The masks undo byte sign extension: the bytes 00 00 01 9C give 256 + 156 = 412, not 256
		// - 100.
		int size = (lengths[0] << 24 & 0xFF000000);
		size += (lengths[1] << 16 & 0x00FF0000);
		size += (lengths[2] << 8 & 0x0000FF00);
		size += lengths[3] & 0x000000FF;
		
		return size;
	}
}
