// Stand-in for the QQ SDK's Tencent: the entry class c_2 under its long name.
package com.tencent.tauth;

import android.content.Context;

public class Tencent extends c_2 {

    protected Tencent(String appId, Context context) {
        super(appId, context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }
}
