/*
 * Field for bytes without a usable name and body: the colon and the line end both sit at the
 * length, so getName yields all the bytes as ISO-8859-1.
 */
package com.netease.mail.backend.mimeparser.internal;

import com.netease.mail.backend.mimeparser.utils.ByteArrayBuffer;
import com.netease.mail.backend.mimeparser.utils.ByteSequence;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class InvalidField extends HmailRawField{
	
	/**
	 * 构建一个无结构的 MIME 字段对象，保持原始字节序列。{@link #getBody()} 方法始为 null。
	 */
	public InvalidField(ByteSequence raw){
		// With both positions at the length, getBodyRawAsBuffer sees an empty range and returns an
		// empty buffer.
		super(raw, raw.length(), raw.length(), Charset.defaultCharset());
	}
	
	/**
	 * 返回 null。
	 * @see com.netease.mail.backend.mimeparser.internal.HmailRawField#getBody()
	 */
	@Override
	public String getBody() {
		
		return null;
	}
	
	public static InvalidField createInstance(ByteBuffer bb, boolean reuseArray){

		if(bb == null || !bb.hasRemaining()){
			return new InvalidField(new ByteArrayBuffer(0));
		}
		
		// The array is reused only when the data starts at its index 0; otherwise the remaining
		// bytes are copied, which advances bb.
		if(reuseArray && bb.hasArray() && bb.arrayOffset() == 0 && bb.position() == 0){
			return new InvalidField(new ByteArrayBuffer(bb.array(), bb.remaining(), true));
		}
		
		byte[] bytes = new byte[bb.remaining()]; 
		bb.get(bytes);
		return new InvalidField(new ByteArrayBuffer(bytes, true));
	}
}
