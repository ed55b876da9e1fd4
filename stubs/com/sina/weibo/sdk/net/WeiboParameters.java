// Stand-in for the Weibo SDK's WeiboParameters: the request parameters, named text and image values.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class WeiboParameters {

    private final String appKey;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Bitmap value) {
        values.put(key, value);
    }

    /** Removes the value. */
    public void remove(String key) {
        values.remove(key);
    }
}
