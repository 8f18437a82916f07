package com.netease.mobimail.smtp;

/**
 * <p>
 * <b>class:</b>
 * <p>
 * <b>function:</b>定义了smtp协议的响应数据结构，每一个响应具体对应如下格式 301-code
 * your have not weixin-text
 * </p>
 */
public class SmtpResponse {

	/**
	 * smtp服务器返回的响应code
	 */
	private int code;

	/**
	 * smtp服务器返回的响应内容
	 */
	private String text;

	/**
	 * 标记是否为一组SMTP响应中的最后一条响应
	 */
	private boolean last = false;

	public SmtpResponse(int code, boolean last) {
		super();
		this.code = code;
		this.last = last;
	}

	public boolean isLast() {
		return last;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
