// Stand-in for the Weibo SDK's exception under the short name com.sina.weibo.sdk.c.c_2: a Weibo call failed.
package com.sina.weibo.sdk.c;

public class c_2 extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public c_2(String message) {
        super(message);
    }
}
