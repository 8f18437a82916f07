/*
 * The NIL atom is empty text and an empty stream, so isEmptyValue is true and isNumeric is false.
 */
package com.netease.mobimail.imap.folder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class NilValue extends ImapValue {
	@Override
	public String getValue() {
		return "";
	}

	@Override
	public InputStream openStream() {
		return new ByteArrayInputStream(EMPTY_BYTES);
	}
}
