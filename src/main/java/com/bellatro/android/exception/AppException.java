/*
 * Checked exception that carries an integer error code next to its message; the two shorter
 * constructors pass code 0, and the no-argument one also passes a null message.
 */
package com.bellatro.android.exception;

/**
 * 应用的业务异常：服务端返回错误或页面加载失败时使用
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    /** 错误码 */
    public final int errorCode;

    public AppException() {
        this(0, null);
    }

    public AppException(String message) {
        this(0, message);
    }

    public AppException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
