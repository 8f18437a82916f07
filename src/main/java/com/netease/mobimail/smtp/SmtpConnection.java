/*
 * Drives one SMTP session over a Transport. open connects and checks the 220 greeting, and
 * handshake sends EHLO, falling back to HELO, and may upgrade with STARTTLS. authenticate,
 * mailFrom, rcptTo, sendMessage and quit then follow in that order. Every command goes through
 * sendForReplies, which writes a CRLF-terminated line and collects reply lines until one is marked
 * last, and expectCode checks only the final line's code. The ResponseReader must be rebuilt
 * whenever the transport's streams change, and an IOException closes the transport and becomes a
 * MailException.
 */
package com.netease.mobimail.smtp;

import android.util.Log;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailAddress;
import com.netease.mobimail.db.entity.MailMessage;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.sync.ProgressCallback;
import com.netease.mobimail.transport.MailTransport;
import com.netease.mobimail.transport.Transport;
import com.netease.mobimail.util.ContentSource;
import com.netease.mobimail.util.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * smtp连接类
 */
public class SmtpConnection {

	/**
	 * Bit flag in extensions, set when any EHLO or HELO reply line mentions STARTTLS.
	 */
	private static final int SMTP_EXTNS_TLS = 1;

	private Transport transport;

	private ResponseReader reader;

	/**
	 * Bit set of capabilities seen in replies; recordExtensions only ORs bits in and nothing here
	 * clears them.
	 */
	private int extensions = 0;
	
	private MailAccount account;
	/**
	 * 构造函数
	 * 
	 * @param account
	 */
	public SmtpConnection(MailAccount account) {
		this.account = account;
		transport = new MailTransport();
		// Only configuration happens here; the socket is opened later by open().
		transport.setHost(account.getSmtpServer());
		transport.setPort(account.getPort());
	}

	/**
	 * 打开连接
	 * 
	 * @throws MailException
	 */
	public void open() throws MailException {
		// Connects only when not already connected. When the account asks for STARTTLS, security
		// mode 1 makes connect open a TLS socket from the start.
		if (transport != null && !transport.isConnected()) {
			try {
				//如果需要startTls，则设置安全模式
                if (account.isStartTls()) {
                    transport.setSecurityMode(1);
                }
				transport.connect();
				// The reader wraps the transport's current input stream, so it can only be created
				// after connect.
				reader = new ResponseReader(transport.getInputStream());
				List<SmtpResponse> rsp = readResponses();
				// The greeting may span several lines; only the last one must carry 220.
				expectCode(rsp.size() > 0 ? rsp.get(rsp.size() - 1) : null, 220);
			} catch (IOException e) {
				throw wrapIoException(e);
			}

		}
	}

    /**
     * Closes the connection before wrapping, so callers need no cleanup. A read timeout maps to
     * error code 31 and any other I/O error to 4.
     */
    private MailException wrapIoException(IOException e) {
        close();
        int code = e instanceof SocketTimeoutException ? 31 : 4;
        Log.w("SmtpConnection", "Net work IO error, " + e.getMessage());
        e.printStackTrace();
        return new MailException(code, e.getMessage(), e);
    }

	/**
	 * 发送命令
	 * 
	 * @param command
	 * @throws MailException
	 */
	public void sendCommand(String command) throws MailException {
		try {
			// Calling open first lets any command establish the connection if none exists yet.
			open();
			transport.writeLine(command);
		} catch (IOException e) {
			throw wrapIoException(e);
		}
	}

	/**
	 * 发送命令，并读取响应
	 * 
	 * @param command
	 * @throws MailException
	 */
	public List<SmtpResponse> sendForReplies(String command)
			throws MailException {
		sendCommand(command);
		return readResponses();
	}

	/**
	 * 读取一组响应
	 * 
	 * @throws MailException
	 */
	private List<SmtpResponse> readResponses() throws MailException {
		// Collects lines until one has a space separator, so '250-PIPELINING' followed by '250 OK'
		// yields two responses.
		List<SmtpResponse> responses = new ArrayList<SmtpResponse>();
		SmtpResponse response;
		do {
			try {
				response = reader.readResponse();
			} catch (IOException e) {
				close();
                throw wrapIoException(e);
			}

			responses.add(response);

		} while (!response.isLast());

		return responses;
	}

	/**
	 * 连接握手
	 * 
	 * @throws MailException
	 */
	public void handshake() throws MailException {
		ehlo();
		//使用者没有显示的配置需要使用starttls的情况下，采用自适应的方式来连接（以免老邮箱没有配置使用旧的ssl端口来登录）
		if (!account.isStartTls() && account.isSmimeEnabled()
				&& supports(SMTP_EXTNS_TLS)) {
			//非强制要求使用starttls的情况下采取的检测
			startTls();
			// Capabilities are requested again after the upgrade, this time over the TLS streams.
			ehlo();
		}
	}

	/**
	 * ehlo指令
	 * 
	 * @throws MailException
	 */
	public void ehlo() throws MailException {
		// 发送ehlo
		List<SmtpResponse> rsps = sendForReplies("EHLO android.netease.mail");
		// 如果服务端返回的code码是250，表示ehlo命令成功执行，否则采用helo命令继续发送
		if (rsps.get(rsps.size() - 1).getCode() != 250) {
			// HELO is tried only when EHLO's final code is not 250; whichever reply is kept must
			// then end in 250.
			rsps = sendForReplies("HELO android.netease.mail");
		}
		expectCode(rsps.get(rsps.size() - 1), 250);
		recordExtensions(rsps);
	}

	/**
	 * 发送startTls消息
	 * 
	 * @throws MailException
	 */
	public void startTls() throws MailException {
		try {
			sendForReplies("STARTTLS");
			transport.startTls();
			// transport.startTls replaces the input stream, so the old reader would still point at
			// the plain stream; a new reader is bound to the TLS stream.
			reader = new ResponseReader(transport.getInputStream());
		} catch (IOException e) {
			throw wrapIoException(e);
		}

	}

	/**
	 * 记录smtp extensions
	 * 
	 * @param rsp
	 */
	private void recordExtensions(List<SmtpResponse> rsp) {
		for (SmtpResponse response : rsp) {
			String text = response.getText();
			// Matches the substring anywhere in the line text, for example '250-STARTTLS' or
			// 'STARTTLS'.
			if (text.contains("STARTTLS")) {
				extensions |= SMTP_EXTNS_TLS;
			}
		}
	}

	/**
	 * ehlo的回复中是否支持指定的扩展特性
	 * 
	 * @param smtpExtnsTls
	 */
	public boolean supports(int smtpExtnsTls) {
		// True when any bit of the given mask is set in extensions.
		return (extensions & smtpExtnsTls) != 0;
	}

	/**
	 * 登录认证
	 * 这里使用的是AUTH LOGIN方式
	 * @throws MailException
	 */
	public void authenticate() throws MailException {
		try {
			// AUTH LOGIN exchange: 334 after the command, 334 after the first Base64 line, and 235
			// after the second.
			List<SmtpResponse> ret = sendForReplies("AUTH LOGIN");
			expectCode(ret.get(ret.size() - 1), 334);

			ret = sendForReplies(CryptoUtils.encodeBase64(account.getServerDomain()));
			expectCode(ret.get(ret.size() - 1), 334);

            ret = sendForReplies(CryptoUtils.encodeBase64(account.getEncryptedPassword()));
			expectCode(ret.get(ret.size() - 1), 235);
		} catch (MailException e) {
			// Code 18 (an unexpected reply code or a malformed reply line) is reported as 19, with
			// the original exception as cause; other codes pass through unchanged.
			if (18 == e.getErrorCode()) {
				throw new MailException(19, "", e);
			} else {
				throw e;
			}
		}
	}

	/**
	 * smpt mail from指令
	 * 
	 * @param from
	 * @throws MailException
	 */
	public void mailFrom(String from) throws MailException {
		// The address is wrapped in angle brackets with no space after the colon, and the final
		// reply code must be 250.
		List<SmtpResponse> ret = sendForReplies("MAIL FROM:" + "<" + from + ">");
		expectCode(ret.get(ret.size() - 1), 250);
	}

	/**
	 * smpt rcpt to指令
	 * 
	 * @param toList
	 * @throws MailException
	 */
	public void rcptTo(List<MailAddress> toList) throws MailException {
		// One RCPT TO per address. The first reply that isn't 250 throws, and later addresses in
		// the list are not sent.
		for (MailAddress to : toList) {
			List<SmtpResponse> ret = sendForReplies("RCPT TO:" + "<"
                    + to.getMailAddress() + ">");
			expectCode(ret.get(ret.size() - 1), 250);
		}
	}

	/**
	 * 发送具体的mail内容
	 * 
	 * @param account
	 * @param message
	 * @param progressCallback
	 * @throws MailException
	 */
	public void sendMessage(MailAccount account, MailMessage message, ProgressCallback progressCallback)
			throws MailException {

		List<SmtpResponse> ret = sendForReplies("DATA");
		// 354 means the server is ready to receive message data.
		expectCode(ret.get(ret.size() - 1), 354);

		// The MIME message is streamed from its source; getSize is used only for progress
		// reporting.
		ContentSource source = MimeUtil.buildMessage(account, message);
		InputStream input = null;
		try {
            input = source.openInputStream();
            copyMessage(input, source.getSize(), progressCallback);

			// writeLine appends CRLF, so this sends CRLF . CRLF: the first CRLF ends the last
			// message line and the lone dot ends DATA.
			ret = sendForReplies("\r\n.");
			expectCode(ret.get(ret.size() - 1), 250);
		} catch (IOException e) {
			close();
			throw wrapIoException(e);
		} finally {
			// The input stream is closed on every path, and a failure to close it is only logged.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.w("SmtpConnection", "close input error, " + e.getMessage());
				}
			}
		}
	}

	/**
	 * 退出smtp连接
	 * 
	 * @throws MailException
	 */
	public void quit() throws MailException {
		// The QUIT reply code is not checked, and the transport is closed afterwards.
		sendForReplies("QUIT");
		close();
	}

	/**
	 * 将文件内容拷贝
	 * 
	 * @param input
	 * @param size
	 * @param progressCallback
	 * @throws MailException
	 */
    private void copyMessage(InputStream input, long size, ProgressCallback progressCallback) throws MailException,
            IOException {

        int byteCount = 0;
		byte[] buffer = new byte[16 * 1024];
		OutputStream oStream = transport.getOutputStream();
        long total = 0;
		// Copies in 16 KB chunks and flushes after each one. total accumulates the bytes copied
		// and is reported against the declared size, for example 16384 of 40000 after the first
		// chunk.
		while (-1 != (byteCount = input.read(buffer))) {
			oStream.write(buffer, 0, byteCount);
			oStream.flush();
            total += byteCount;
            if (null != progressCallback) {
                progressCallback.onProgress(total, size);
            }
		}

	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// Nulling transport makes repeated close calls do nothing.
		if (transport != null) {
			transport.close();
			transport = null;
		}
	}

    /**
     * A null response and a code mismatch both raise error 18. The message carries what arrived,
     * e.g. 'expect the code is 250, but the response is 550 denied'.
     */
    private void expectCode(SmtpResponse response, int expectedCode) throws MailException {
        if (null == response) {
            throw new MailException(18,
                    String.format("the smtp response is null"), null);
        } else if (response.getCode() != expectedCode) {
			throw new MailException(18,
					String.format("expect the code is %d, but the response is %s", expectedCode,
							response.getCode() + " " + response.getText()), null);
		}

	}
}
