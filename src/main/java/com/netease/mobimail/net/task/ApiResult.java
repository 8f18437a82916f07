package com.netease.mobimail.net.task;

/**
 * The answer of a registration service call: its code (0 = done) and the service's message.
 */
public class ApiResult {
    private final int code;
    private final String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
