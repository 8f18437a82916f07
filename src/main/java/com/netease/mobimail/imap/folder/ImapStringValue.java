/*
 * Holds an atom or quoted string as text, and its stream gives the Latin-1 bytes of that text, the
 * charset the parser used to decode it.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.util.CharsetConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImapStringValue extends ImapValue {
	private String value;
	
	public ImapStringValue(String value) {
		super();
		this.value = value;
	}
	
	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(CharsetConverter.toLatin1Bytes(this.value));
	}
	
}
