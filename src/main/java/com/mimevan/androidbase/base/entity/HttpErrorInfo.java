/*
 * An immutable pair of failure code and message, which RequestManager builds from the server reply
 * or the HTTP status.
 */
package com.mimevan.androidbase.base.entity;

/**
 * A failed request: the server's code (or the HTTP status, "-1" without one) and its message.
 */
public class HttpErrorInfo {
    private final String code;
    private final String msg;

    public HttpErrorInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
