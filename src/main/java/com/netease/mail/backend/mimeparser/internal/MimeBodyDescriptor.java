/*
 * Content descriptor that also exposes a multipart boundary and accepts header fields.
 */
package com.netease.mail.backend.mimeparser.internal;

import com.netease.mail.backend.mimeparser.IField;

public interface MimeBodyDescriptor extends ContentDescriptor{
	String getBoundary();
	void addField(IField field);
}
