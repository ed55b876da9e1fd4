// Stand-in for the Weibo SDK's request listener under the short name com.sina.weibo.sdk.net.d: gets the reply text or the failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.c.c_2;

public interface d {

    void onComplete(String response);

    void onWeiboException(c_2 e);
}
