/*
 * Header field over a ByteArrayBuffer whose indexes start at 0: the constructors record the colon
 * and the first byte of the trailing CR/LF run, and getName and getBody decode and cache their
 * text lazily. A ByteArrayBuffer argument is kept as it is, while any other ByteSequence is
 * copied. The name always decodes as ISO-8859-1 and the body with the chosen charset, which
 * defaults to GBK.
 */
package com.netease.mail.backend.mimeparser.internal;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.utils.ByteArrayBuffer;
import com.netease.mail.backend.mimeparser.utils.ByteSequence;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.mimeparser.utils.MimeUtil;
import com.netease.mail.backend.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class HmailRawField implements IField{

	private final ByteArrayBuffer raw;
	/**
	 * Exclusive end of the body bytes, placed before any trailing line break.
	 */
	private final int lnIdx;
	private int colonIdx;

	private String name;
	private String body;
	private final Charset bodyCharset;

	private boolean truncated = false;

	public HmailRawField(ByteSequence raw){
		if(raw instanceof ByteArrayBuffer){
			this.raw = (ByteArrayBuffer) raw;
		}else{
			this.raw = new ByteArrayBuffer(raw.length());
			this.raw.append(raw.toByteArray(), 0, raw.length());
		}
		bodyCharset = StringUtils.CHARSET_GBK;

		// Scans are bounded by length(), not by the size of the array that buffer() returns.
		int l = raw.length();

		int id = 0;//current position index

		// find the first :
		byte[] rawArray = this.raw.buffer();
		// The colon search covers the whole field and falls back to 0.
		this.colonIdx = 0;
		while(id < l){
			if(rawArray[id] == ':'){
				this.colonIdx = id;
				break;
			}
			id++;
		}

		// find LineBreakSequence (New line sequence)
		// if CR LF
		//	positionLastSignificantNull指向第一个CR
		// if LF
		//	positionLastSignificantNull指向LF
		id = l -1;
		while(id >= 0){
			byte b = rawArray[id];

			int idx = -1;
			if(b == '\r'){
				idx = id;
			}else if(b == '\n'){
				idx = id;
			}

			//CR 和 LF 均视作末尾符。
			if(idx > -1){
				id = idx;
			}else{
				break;
			}

			id --;
		}
		// 全部为行尾符时取整个长度
		this.lnIdx = id >= 0 ? id +1 : l;
	}

	public HmailRawField(String name, String body){
		this.name = name;
		this.body = body;
		this.bodyCharset = StringUtils.CHARSET_GBK;
		ByteArrayBuffer raw = new ByteArrayBuffer(name.length() + body.length() + 1/*space of colon*/);
		byte[] temp = name.getBytes(StringUtils.CHARSET_ISO_8859_1);
		raw.append(temp, 0, temp.length);
		// colonIdx equals the name's ISO-8859-1 byte count, one byte per char, and lnIdx marks
		// where the CRLF starts.
		colonIdx = raw.length();
		raw.append(':');
		temp = body.getBytes(
			bodyCharset
		);
		raw.append(temp, 0, temp.length);
		lnIdx = raw.length();
		raw.append(LineTerminator.CRLF.getBytes(), 0, LineTerminator.CRLF.getCount());
		this.raw = raw;

	}


	protected HmailRawField(ByteSequence raw, int positionColon, Charset charset){
		if(raw instanceof ByteArrayBuffer){
			this.raw = (ByteArrayBuffer) raw;
		}else{
			this.raw = new ByteArrayBuffer(raw.length());
			this.raw.append(raw.toByteArray(), 0, raw.length());
		}
		this.colonIdx = positionColon;
		this.bodyCharset = charset;

		int id = raw.length() -1;

		byte b;
		loop:
		while(id > positionColon){
			b = raw.byteAt(id);
			int idx = -1;

			switch(b){
			//CR 和 LF 均视作末尾符。
			case '\n':
			case '\r':
				idx = id;
				break;
			default:
				break loop;
			}

			id = idx;
			id --;
		}
		// 冒号之后全部为行尾符时取整个长度
		this.lnIdx = id > positionColon ? id +1 : raw.length();
	}

	/**
	 * Both positions are taken as given, without scanning.
	 */
	protected HmailRawField(ByteSequence raw, int positionColon, int positionLastSignificantNull, Charset charset){
		if(raw instanceof ByteArrayBuffer){
			this.raw = (ByteArrayBuffer) raw;
		}else{
			this.raw = new ByteArrayBuffer(raw.length());
			this.raw.append(raw.toByteArray(), 0, raw.length());
		}
		this.colonIdx = positionColon;
		this.lnIdx = positionLastSignificantNull;
		this.bodyCharset = charset;
	}


	/**
	 * Defaults the body charset to GBK.
	 */
	public HmailRawField(ByteSequence raw, int positionColon){
		this(raw, positionColon, StringUtils.CHARSET_GBK);
	}


	@Override
	public String getName() {

		if(name == null){
			name = parseName();
		}
		return name;
	}

	@Override
	public String getBody() {

		if(body == null){
			body = parseBody();
		}
		return body;
	}

	@Override
	public ByteBuffer getBodyRawAsBuffer() {

		int id = colonIdx +1;

		int length = lnIdx - id;

		byte[] rawArray = raw.buffer();
		byte b;

		// The loop is bounded by lnIdx, so an empty or negative range yields an empty buffer.
		while(id < lnIdx){
			b = rawArray[id];
			if(b == ' ' || b == '\t' || b == '\r' || b == '\n'){
				length -- ;
				id ++;
			}else{
				break;
			}
		}

		if(length <= 0){
			return ByteBuffer.allocate(0);
		}else{
			return ByteBuffer.wrap(raw.buffer(), id, length);
		}
	}

	@Override
	public ByteBuffer getOriginalRaw() {

		// Wraps the live array from 0 to length, so writes to it show in the field.
		return ByteBuffer.wrap(raw.buffer(), 0, raw.length());
	}
	
	
	@Override
	public InputStream getOriginalRawAsStream() {

		return new ByteArrayInputStream(raw.buffer(), 0, raw.length());
	}

	@Override
	public boolean isTruncated() {
		return truncated;
	}

	/**
	 * The flag is only stored, and isTruncated reports it.
	 */
	public void setTruncated(boolean value){
		this.truncated = value;
	}

	protected int getColonIdx(){
		return colonIdx;
	}

	@Override
	public String toString(){

		return getName() + ":" + getBody();
	}

	private String parseName(){

		// ISO-8859-1 maps each name byte to exactly one char.
		return new String(raw.buffer(), 0, colonIdx, StringUtils.CHARSET_ISO_8859_1);
	}

	private String parseBody(){

		int id = colonIdx +1;

		int length = lnIdx - id;

		byte[] rawArray = raw.buffer();
		byte b;

		while(id < lnIdx){
			b = rawArray[id];
			if(b == ' ' || b == '\t' || b == '\r' || b == '\n'){
				length -- ;
				id ++;
				continue;
			}
			break;
		}

		if(length <= 0){
			return "";
		}else{
			// The trimmed body is decoded with bodyCharset and then passed through
			// MimeUtil.unfold.
			return MimeUtil.unfold(new String(rawArray, id, length, bodyCharset));
		}
	}
}
