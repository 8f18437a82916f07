/*
 * Header field over a heap ByteBuffer: the constructors locate the colon and the end of the
 * significant bytes once, and getName and getBody decode and cache their text lazily from those
 * absolute indexes. Raw views share the backing array rather than copying it. A field built from
 * name and body strings is encoded into a new buffer ending in CRLF.
 */
package com.netease.mail.backend.mimeparser.internal;

import com.netease.mail.backend.mimeparser.IField;
import com.netease.mail.backend.mimeparser.utils.LineTerminator;
import com.netease.mail.backend.mimeparser.utils.MimeUtil;
import com.netease.mail.backend.utils.StringUtils;

import codec.strings.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class HmailBufferField implements IField{

	private final ByteBuffer raw;
	/**
	 * Absolute index of the first byte of the trailing CR/LF run, or the limit when there is none.
	 */
	private final int lnIdx;
	/**
	 * Falls back to 0 when no colon precedes lnIdx.
	 */
	private int colonIdx;

	private String name;
	private String body;
	private final Charset bodyCharset;

	private boolean truncated = false;

	/**
	 * 当 raw 没有可访问的数组时，复制其剩余内容。
	 * @param positionLastSignificantNull 最后一个有效字符的位置（即第一个 CR 或者 LF 的位置）
	 */
	protected HmailBufferField(ByteBuffer raw, int positionColon, int positionLastSignificantNull, Charset charset){
		if(raw == null){
			throw new NullPointerException(StringDecoder.decode(""));
		}
		byte[] rawArray;
		// Without a backing array the remaining bytes are copied, which advances the caller's
		// buffer, and raw is repointed at the copy.
		if(raw.hasArray()){
			this.raw = raw;
			rawArray = raw.array();
		}else{
			rawArray = new byte[raw.remaining()];
			raw.get(rawArray);
			this.raw = ByteBuffer.wrap(rawArray);
			raw = this.raw;
		}
		
		this.bodyCharset = charset == null ? StringUtils.CHARSET_GBK : charset;

		int id = 0;//current position index
		final int idStart = raw.position();

		byte b;

		// find LineBreakSequence (New line sequence)
		// if CR LF
		//	positionLastSignificantNull指向第一个CR
		// if LF
		//	positionLastSignificantNull指向LF
		id = raw.limit() -1;
		// Scanning back over CR and LF, "Subject: hi\r\n" at position 0 stops on 'i' at 10, so
		// lnIdx is 11; a buffer of nothing but terminators gives the start position.
		if(positionLastSignificantNull < 0){
			while(id >= idStart){
				b = rawArray[raw.arrayOffset() + id];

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
			this.lnIdx = id +1;
		}else{
			this.lnIdx = positionLastSignificantNull;
		}

		// find the first :
		if(positionColon < 0){
			id = idStart;
			this.colonIdx = 0;
			while(id < this.lnIdx){
				if(rawArray[raw.arrayOffset() + id] == ':'){
					this.colonIdx = id;
					break;
				}
				id++;
			}
		}else{
			this.colonIdx = positionColon;
		}
	}

	public HmailBufferField(ByteBuffer raw, int positionColon){
		this(raw, -1, -1, StringUtils.CHARSET_GBK);
	}
	
	/**
	 * A null charset makes the body decode as GBK.
	 */
	public HmailBufferField(ByteBuffer raw){
		this(raw, -1, -1, null);
	}

	public HmailBufferField(String name, String body){
		this.name = name;
		this.body = body;
		this.bodyCharset = StringUtils.CHARSET_GBK;
		// The name is encoded as ISO-8859-1 and the body as GBK, then a colon and CRLF are added,
		// so "To" and "a" give 6 bytes, colonIdx 2 and lnIdx 4.
		byte[] nameBytes = name.getBytes(StringUtils.CHARSET_ISO_8859_1);
		byte[] bodyBytes = body.getBytes(
				bodyCharset
		);
		ByteBuffer raw = ByteBuffer.wrap(new byte[nameBytes.length + bodyBytes.length + 1/*space of colon*/ + 2/*CRLF*/]);
		raw.put(nameBytes);
		colonIdx = raw.position();
		raw.put((byte)':');
		raw.put(bodyBytes);
		lnIdx = raw.position();
		raw.put(LineTerminator.CRLF.getBytes());
		raw.flip();
		this.raw = raw;
	}

	/**
	 * Constructor for subclass.
	 */
	protected HmailBufferField(ByteBuffer raw, int positionColon, Charset charset){
		this(raw, positionColon, -1, charset);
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

		// arrayOffset cancels out, so length is lnIdx-colonIdx-1, which is 3 for "Subject:
		// hi\r\n"; the leading space is then skipped, leaving "hi".
		int id = raw.arrayOffset() + colonIdx +1;
		int length = raw.arrayOffset() + lnIdx - id;

		byte[] rawArray = raw.array();
		byte b;
		while(length > 0){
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
			// Wraps the shared array with its position at the body start, so nothing is copied.
			return ByteBuffer.wrap(rawArray, id, length);
		}
		
	}
	
	/**
	 * 获取原始内容缓冲量的内部描述对象的复本。注意不是内部 ByteBuffer 的复本。
	 */
	@Override
	public ByteBuffer getOriginalRaw() {

		return raw.duplicate();
	}
	
	@Override
	public InputStream getOriginalRawAsStream() {

		return new ByteArrayInputStream(raw.array(), raw.arrayOffset() + raw.position(), raw.remaining());
	}

	@Override
	public boolean isTruncated() {
		return truncated;
	}

	public void setTruncated(boolean value){
		this.truncated = value;
	}
	public int getColonIdx(){
		return colonIdx;
	}

	@Override
	public String toString(){

		return getName() + "" + getBody();
	}

	private String parseName(){

		// Bytes run from the buffer position to the colon and are decoded with the platform
		// default charset.
		return new String(raw.array(), raw.arrayOffset() + raw.position(), colonIdx - raw.position());
	}

	private String parseBody(){

		int id = raw.arrayOffset() + colonIdx +1;
		int length = raw.arrayOffset() + lnIdx - id;

		byte b;
		while(length > 0){
			b = raw.array()[id];
			if(b == ' ' || b == '\t' || b == '\r' || b == '\n'){
				length -- ;
				id ++;
			}else{
				break;
			}
		}

		if(length <= 0){
			return "";
		}else{
			// Uses the same trimming as getBodyRawAsBuffer, then decodes with bodyCharset and
			// applies MimeUtil.unfold.
			return MimeUtil.unfold(new String(raw.array(), id, length, bodyCharset));
		}
		
	}

}
