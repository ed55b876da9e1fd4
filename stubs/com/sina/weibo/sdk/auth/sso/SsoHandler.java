// Stand-in for the Weibo SDK's SsoHandler: the sign-in handler a.a.a_2 under its long name.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.a.a.a_2;

public class SsoHandler extends a_2 {

    public SsoHandler(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
        super(activity, authInfo);
    }
}
