// Stand-in for the QQ SDK's UiError: code, message and detail of a failed call.
package com.tencent.tauth;

public class UiError {

    /** Error code. */
    public int errorCode;
    /** Message, fit to show the user. */
    public String errorMessage;
    /** Detail, or null. */
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        errorCode = code;
        errorMessage = message;
        errorDetail = detail;
    }
}
