/*
 * Drains a large literal into a new temp file when constructed and keeps its byte count.
 * openStream opens a fresh stream on the file for each call, or returns null if that fails.
 * getValue reads up to that many bytes back as Latin-1 text.
 */
package com.netease.mobimail.imap.folder;

import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.LiteralStream;
import com.netease.mobimail.module.io.TempFile;
import com.netease.mobimail.module.io.TempFileInputStream;
import com.netease.mobimail.module.io.TempFileOutputStream;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.util.CharsetConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从输入流source中读取长度为length的数据，并将其保存至临时文件中
 * 然后可打开一个输入流供外部读取数据
 */
public class ImapTempFileLiteral extends ImapValue {
	private TempFile tempFile;
	private int literalSize;
	
	public ImapTempFileLiteral(LiteralStream source) throws MailException,IOException {
		this.literalSize = source.getLength();
		this.tempFile = new TempFile("imap", ".tmp");
		OutputStream out = new TempFileOutputStream(this.tempFile);
		try {
			// The source is copied before the constructor returns, which moves the parser past the
			// literal. The output is closed even if the copy fails.
			MimeUtil.copyStream(source,out);
		} finally {
			out.close();
		}
	}

	@Override
	public String getValue() {
		// The buffer is sized from the literal length, so the whole literal is held in memory for
		// this call.
		byte[] buf = new byte[literalSize];
		InputStream in = openStream();
		if (in == null) {
			return null;
		}
		try {
			in.read(buf, 0, literalSize);
			return CharsetConverter.toLatin1String(buf);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public InputStream openStream() {
		// A MailException is logged and turned into a null return, which getValue checks for.
		TempFileInputStream in = null;
		try {
			in = new TempFileInputStream(this.tempFile);
		} catch (MailException e) {
			Log.w("ImapTempFileLiteral", "create temp file input stream failed: " + e.getErrorCode());
			e.printStackTrace();
		}
		
		return in;
	}

}
