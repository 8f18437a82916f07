/*
 * Parses IMAP server responses from a character stream into an ImapServerResponse tree.
 * parseResponse handles the tag or the '*' or '+' marker, then reads either a status line or a
 * list of values. For a list, parseListUntil calls parseValue for each item, and parseValue picks
 * parseLiteral, parseBracketed, parseAtom or readUntil by the next character. Both byte buffers
 * are reset on each use and decoded as Latin-1. The decoder given to setDecoder is passed to every
 * literal read after that call.
 */
package com.netease.mobimail.imap.folder;

import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.ChunkDecoder;
import com.netease.mobimail.module.io.InputBuffer;
import com.netease.mobimail.module.io.LiteralStream;
import com.netease.mobimail.sync.mail.AbstractCharReader;
import com.netease.mobimail.util.CharsetConverter;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ImapParser extends AbstractCharReader {

	private ByteArrayBuffer quotedBuffer = new ByteArrayBuffer(32);
	private ByteArrayBuffer atomBuffer = new ByteArrayBuffer(32);

	private ChunkDecoder decoder;
	
	public ImapParser(InputStream in) {
		super(new InputBuffer(in));
	}
	
	/**
	 * On any runtime or I/O failure, and on an untagged BYE, this closes the underlying reader
	 * before the error reaches the caller. A BYE becomes MailException(6).
	 */
	public ImapServerResponse readResponse() throws MailException,IOException {
		ImapServerResponse response = null;
		try {
			response = parseResponse();
		} catch(RuntimeException e) {
			logError(e);
			reader.close();
			throw e;
		} catch(IOException e) {
			logError(e);
			reader.close();
			throw e;
		}
		// if BYE received, throw exception, too.
		if( response.matchesAt(0, "BYE")) {
			reader.close();
			throw new MailException(6);
		}
		return response;
	}
	
	/**
	 * 读取一行数据
	 */
	public ImapServerResponse parseResponse() throws MailException,IOException {
		ImapServerResponse resp = null;
		String tag = null;
		int first = readNext();
		// A continuation line such as '+ Ready' becomes an untagged continuation response whose
		// only child is the text after the space.
		if( first == '+') {
			readChar(); expect(' ');
			resp = new ImapServerResponse(null, true);
			resp.addChild(new ImapStringValue(this.readLine()));
		} else {
			if( first == '*') {
				readChar(); expect(' ');
			} else {
				// The tag is everything before the first space, e.g. 'A1' from 'A1 OK done'.
				tag = readUntil(' ');
			}
			resp = new ImapServerResponse(tag, false);
			
			ImapValue option = parseAtom();
			resp.addChild(option);
			if( readNext() ==' ') {
				readChar();// skip space char
				// Status text is read raw to the end of the line, so 'A1 OK [READ-WRITE] done'
				// gives the children OK, the list [READ-WRITE] and the string 'done'.
				if( resp.isStatusResponse()) {
					if( readNext() == '[') {
						resp.addChild(parseBracketed('[', ']'));
						if( readNext() == ' ' ) {
							readChar(); // skip ' ' if followed.
						}
					}
					// must read the message without path seperators or literal directives.
					String message = readLine();
					if( message != null && message.length() > 0 ) {
						resp.addChild(new ImapStringValue(message));
					}
				} else {
					// With (char)0 as the end, the list normally stops when parseValue consumes CR
					// LF and returns null.
					parseListUntil(resp, (char)0);
				}
			} else {
				expect('\r');
				expect('\n');
			}
		}
		
		return resp;
	}

	private ImapResponse parseValue() throws MailException,IOException {
		int next = readNext();
		ImapResponse value = null;
		switch (next) {
		case '{':
			value = parseLiteral();
			break;
		// Line endings consume CR LF and yield null, which is what ends a top-level list.
		case '\n': 
			readChar();
			break;
		case '\r': 
			readChar();
			expect('\n'); 
			break;
		case '"':
			readChar();
			value = new ImapStringValue(readUntil('"'));
			break;
		case '(':
			value = parseBracketed('(', ')');			
			break;
		case '[': 
			value = parseBracketed('[', ']');
			break;
		default:
			value = parseAtom();
		}
		return value;
	}

	private void parseListUntil(ImapResponseList parent, char end) throws MailException,IOException {
		while (true) {
			skipSpaces();
			// The end character is left in the stream so that parseBracketed can expect it.
			if (readNext() == end) {
				return; 
			}
			ImapResponse child = parseValue();
			if( child == null ) {
				break;
			}
			parent.addChild(child);
		}
	}

	private void skipSpaces() throws IOException {
		skipChar(' ');
	}

	private ImapResponseList parseBracketed(char start, char end) throws MailException,IOException	{
		ImapResponseList node = new ImapResponseList();
		expect(start);
		parseListUntil(node,end);
		expect(end);
		return node;
	}

	/**
	 * Reads '{n}' and CR LF, then streams exactly n bytes. A non-numeric n raises
	 * MailException(5).
	 */
	private ImapValue parseLiteral() throws MailException,IOException {
		expect('{');
		try {
			int length = Integer.parseInt(readUntil('}'));
			expect('\r');
			expect('\n');
			LiteralStream source = new LiteralStream(this.reader,length,this.decoder);
			// small literals are kept in memory, larger ones go to a temp file
			if( length < 2097152 ) {
				return new ImapByteString(source);
			} else {
				return new ImapTempFileLiteral(source);
			}
		} catch (NumberFormatException e) {
			throw new MailException(5);
		}
	}

	private ImapValue parseAtom() throws IOException {
		atomBuffer.setLength(0);
		while (true) {
			int next = readNext();
			if( isAtomDelimiter(next) ) {
				break;
			}
			// A bracket inside an atom is kept whole, so 'BODY[HEADER]' is a single atom.
			// readUntil takes '[' and the text but drops the closing ']', so ']' is appended here.
			if (next == '[') {
				String atomPart = readUntil(']');
				byte[] atomBytes = CharsetConverter.toLatin1Bytes(atomPart);
				atomBuffer.append(atomBytes, 0, atomBytes.length);
				atomBuffer.append(']');
			} else {
				atomBuffer.append((char)readChar());
			}
		}
		String text = CharsetConverter.toLatin1String(atomBuffer.toByteArray());
		if (text.equalsIgnoreCase("NIL")) {
			return ImapValue.NIL;
		}
		
		return new ImapStringValue(text);
	}

	private boolean isAtomDelimiter(int next) {
		return next == ' '
				|| next == '{'
				|| (next >=0 && next <= 31 ) 
				|| next ==  '(' 
				|| next == ')' 
				|| next == '%' 
				|| next == ']'
				|| next == '"' 
				|| next == 127;
	}

	private void logError(Exception e) {
		Log.w("ImapParser", "exception detected: " + e.getMessage());
	}

	/**
	 * A backslash escapes the next character and is dropped. Only with the '"' delimiter can an
	 * escaped delimiter continue the text, so a\"b followed by a closing quote yields a"b, and two
	 * backslashes yield one.
	 */
	public String readUntil(char delimiter) throws IOException {
		quotedBuffer.setLength(0);
		
		int c = readChar();
		boolean escaped = false;
		// an escaped quote does not end a quoted string
		while (c != delimiter || (escaped && delimiter == '"')) {
			
			// process escaped char
			if (c == '\\') {
				escaped = !escaped;
			} else {
				escaped = false;
			}
			
			if (!escaped) {
				quotedBuffer.append((char)c);
			}
			
			c = readChar();
		}
		
		return CharsetConverter.toLatin1String(quotedBuffer.toByteArray());
	}
	
	private String readLine() throws IOException {
		String line = readUntil('\r');
		expect('\n');
		return line;
	}
	
	public void setDecoder(ChunkDecoder decoder) {
		this.decoder = decoder;
	}
}
