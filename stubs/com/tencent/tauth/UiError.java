// Stand-in for the QQ SDK's UiError: the error class d under its long name, with the long field names too.
package com.tencent.tauth;

public class UiError extends d {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        super(code, message, detail);
        errorCode = code;
        errorMessage = message;
        errorDetail = detail;
    }
}
