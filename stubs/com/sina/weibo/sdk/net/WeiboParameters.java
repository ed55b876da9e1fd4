// Stand-in for the Weibo SDK's WeiboParameters: the request parameters f under their long name.
package com.sina.weibo.sdk.net;

public class WeiboParameters extends f {

    public WeiboParameters(String appKey) {
        super(appKey);
    }

    public void put(String key, String value) {
        a(key, value);
    }
}
