/*
 * Splits a vCard stream into lines, each with a group, name, raw parameters and raw value, and
 * leaves escapes in place. readCard repeats readName, readParams and readValue until an END line,
 * and the card keeps BEGIN and END as lines. One byte buffer is reset and reused by each step.
 */
package com.netease.mobimail.carddav.vcard;

import com.netease.mobimail.module.io.InputBuffer;
import com.netease.mobimail.sync.mail.AbstractCharReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 分析vcard为一堆的key value值，只是提取值，不做转义操作
 * 
 */
public class VCardReader extends AbstractCharReader {
	private static final List standardNames = new StandardPropertyNames();
	private static List foldingChars = new FoldingChars();
	private ByteArrayBuffer buffer = new ByteArrayBuffer(32);
	/**
	 * 总长度
	 */
	private int totalLength = 0;
	/**
	 * 读取到那个位置了
	 */
	private int readCount = 0;

	public VCardReader(InputStream input) {
		super(new InputBuffer(input));
		try {
			totalLength = input.available();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/***
	 * 读取一个vcard
	 */
	public VCard readCard() throws IOException {
		VCard ret = new VCard();
		VCardLine line;
		do {
			// 分析key
			String name = readName();
			String group = null;
			// Only the first dot splits: "item1.EMAIL" gives the group "item1" and the name
			// "EMAIL".
			if (name.contains(".")) {
				String[] group_name = name.split("\\.", 2);
				group = group_name[0];
				name = group_name[1];
			}

			/*
			 * 分析value list
			 */
			String params = readParams();
			line = createLine(group, name, params);
			ret.addLine(line);
		} while (!line.isEnd());
		return ret;

	}

	/**
	 * 分析key
	 */
	private String readName() throws IOException {
		buffer.setLength(0);
		int ch = readNext();
		while (ch != ';' && ch != ':') {
			buffer.append(readChar());
			ch = readNext();
		}
		return new String(buffer.toByteArray());
	}

	/**
	 * 分析脑袋和排头的
	 */
	private String readParams() throws IOException {
		buffer.setLength(0);
		// The separator that ended the name is read first; ':' means there are no parameters and
		// gives null.
		int ch = readChar();
		if (ch == ':') {
			return null;
		}
		ch = readChar();
		boolean inQuotes = false;
		// A ':' inside double quotes stays in the text, and line breaks with the spaces or tabs
		// after them are dropped, which joins folded parameter lines.
		while (ch != ':' || inQuotes) {
			if (ch == '\r') {
				expect('\n');
				skipChars(foldingChars);
			} else if (ch == '\n') {
				skipChars(foldingChars);
			} else {
				if (ch == '\"') {
					inQuotes = !inQuotes;
				}
				buffer.append((char) ch);
			}
			ch = readChar();
		}
		return new String(buffer.toByteArray());
	}

	private VCardLine createLine(String group, String name, String params) throws IOException {
		String value = readValue();
		return new SimpleVCardLine(group, name, params, value);
	}

	@Override
	protected int readChar() {
		try {
			int ch = reader.read();
			if (ch == -1) {
				// Input that ends before an END line throws whatever endOfStream builds.
				throw endOfStream();
			}
			readCount++;
			return ch;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public String readUntil(char endChar) throws IOException {
		buffer.setLength(0);
		boolean inQuotes = false;
		int ch = readChar();
		// A backslash keeps the next char from ending the read, a doubled backslash escapes
		// nothing, and both are kept for VCardUtils; with '\n' as end char, a '\r' is dropped.
		while (ch != endChar || inQuotes) {
			if (ch == '\r') {
				if (endChar != '\n') {
					expect('\n');
				}
				skipChars(foldingChars);
			} else if (ch == '\n') {
				skipChars(foldingChars);
			} else {
				if (ch == '\\') {
					inQuotes = !inQuotes;
				} else {
					inQuotes = false;
				}
				buffer.append((char) ch);
			}
			ch = readChar();
		}
		return new String(buffer.toByteArray());
	}

	public String readValue() throws IOException {
		StringBuilder sb = new StringBuilder();
		String next = readLine();
		sb.append(next); // 先append上一个line的结果，再通过consumeFolding判断下一个line是否和上个line是同一个key value
		// A line starting with a space or tab is joined with those chars removed and no separator,
		// e.g. "abc" then " def" gives "abcdef".
		while (consumeFolding()) {
			next = readLine();
			sb.append(next);
		}
		return sb.toString();
	}

	private String readLine() throws IOException {
		return readUntil('\n');
	}

	/**
	 * 判断下一个line是否和上个line是同一个key value
	 */
	private boolean consumeFolding() throws IOException {
		boolean consumed = false;
		// 首个字符是空格或者tab就说明是上一个key的数据串
		if (hasMore()) {
			// Once the reported length is reached, no further char is looked at.
			int c = readNext();
			if (foldingChars.contains((char) c)) {
				skipChars(foldingChars);
				return true;
			}
		}
		return consumed;
	}

	protected boolean hasMore() {
		// Counts only chars returned by readChar against the size available() reported when
		// constructed.
		return readCount < totalLength;
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Rethrows any Throwable, checked ones included, without declaring it.
		throw (T) thrown;
	}

}
