/*
 * Checked exception carrying an integer error code, which CallableTask turns into a result code;
 * the message argument becomes the exception message.
 */
package com.netease.mobimail.error;

public class MailException extends Exception {

    protected int errorCode = 0;

    private Object extra;

    public MailException(int type, String extra, Throwable cause) {
        super(extra, cause);
        this.errorCode = type;
        this.extra = null;
    }

    public MailException(int type) {
        this(type, "", null);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
