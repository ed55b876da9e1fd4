// Stand-in for the Weibo SDK's request parameters under the short name com.sina.weibo.sdk.net.f: named text and image values.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class f {

    private final String appKey;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public f(String appKey) {
        this.appKey = appKey;
    }

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(String key, Bitmap value) {
        values.put(key, value);
    }

    /** Removes the value. */
    public void b(String key) {
        values.remove(key);
    }
}
