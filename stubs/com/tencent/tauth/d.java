// Stand-in for the QQ SDK's error class under the short name com.tencent.tauth.d: code, message and detail of a failed call.
package com.tencent.tauth;

public class d {

    /** Error code. */
    public int a;
    /** Message, fit to show the user. */
    public String b;
    /** Detail, or null. */
    public String c;

    public d(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
