// Stand-in for the Weibo SDK's WeiboException: the exception c.c_2 under its long name.
package com.sina.weibo.sdk.exception;

import com.sina.weibo.sdk.c.c_2;

public class WeiboException extends c_2 {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
