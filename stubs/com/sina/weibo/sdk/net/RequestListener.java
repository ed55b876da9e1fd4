// Stand-in for the Weibo SDK's RequestListener: the request listener d under its long name; a failure may be taken as c.c_2 or as WeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.c.c_2;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class RequestListener implements d {

    /** Hands the failure on as a WeiboException, unless a subclass takes it here. */
    @Override
    public void onWeiboException(c_2 e) {
        onWeiboException(e instanceof WeiboException ? (WeiboException) e : new WeiboException(e.getMessage()));
    }

    /** Does nothing unless a subclass takes failures here. */
    public void onWeiboException(WeiboException e) {
    }
}
