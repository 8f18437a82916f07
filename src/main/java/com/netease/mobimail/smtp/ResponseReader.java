/*
 * Parses SMTP reply lines one at a time from the server stream. Each line is three code
 * characters, then a separator, then text up to CRLF. A space separator marks the final line of a
 * reply, and a hyphen marks a continuation. SmtpConnection calls readResponse repeatedly until a
 * final line arrives. Both StringBuilders are reused across calls, so one reader serves one stream
 * at a time.
 */
package com.netease.mobimail.smtp;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.InputBuffer;
import com.netease.mobimail.sync.mail.AbstractCharReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * <b>class:</b>每一个响应的格式如下： 301(code)-your have not weixin(text) 最后一个通用是下面这种格式
 * 301(code) your have not weixin(text) 关于响应部分的一些解释 1 如果code后面紧接着是'-'字符表示后面还有数据 2
 * 如果code后面紧接着是'',表示后面已经没有数据了 3 'code'字段是三位长度的数字字符串 4 'text'字段是以'\r\n'结尾的字符串
 * </p>
 * <p>
 * <b>function:</b>解析服务端返回来的响应
 */
public class ResponseReader extends AbstractCharReader {

	public ResponseReader(InputStream input) {
		super(new InputBuffer(input));
	}

	private StringBuilder textBuffer = new StringBuilder();

	private StringBuilder codeBuffer = new StringBuilder();

	/**
	 * Returns everything read before the boundary character; the boundary itself is consumed and
	 * dropped. The shared textBuffer is cleared first, and toString hands back an independent
	 * String.
	 */
	public String readUntil(char boundary) throws IOException {
		textBuffer.setLength(0);
		int ch = readChar();
		while (ch != boundary) {
			textBuffer.append((char) ch);
			ch = readChar();
		}
		return textBuffer.toString();
	}

	/**
	 * Reads exactly three characters whatever they are; a non-numeric code makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private int readCode() throws IOException {
		codeBuffer.setLength(0);
		for (int index = 0; index < 3; index++) {
			codeBuffer.append((char) readChar());
		}
		return Integer.valueOf(codeBuffer.toString());
	}

	/**
	 * 通过对应解析服务端的响应，来解析出responses
	 */
	public SmtpResponse readResponse() throws MailException, IOException {
		int code = readCode();
		boolean last = false;
		// For example, '250-SIZE 1024' gives code 250, last false and text 'SIZE 1024', while '250
		// OK' gives last true; any other separator is error 18.
		int tag = readChar();
		switch (tag) {
		case ' ':
			last = true;
			break;
		case '-':
			last = false;
			break;
		default:
			throw new MailException(18,
					String.format("expect - but is %c", (char) tag), null);
		}
		SmtpResponse smtpResponse = new SmtpResponse(code, last);
		String text = readUntil('\r');
		expect('\n');
		smtpResponse.setText(text);
		return smtpResponse;
	}

}
