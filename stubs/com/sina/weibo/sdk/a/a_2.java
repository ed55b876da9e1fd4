// Stand-in for the Weibo SDK's sign-in settings under the short name com.sina.weibo.sdk.a.a_2: app key, redirect URL and scope.
package com.sina.weibo.sdk.a;

import android.content.Context;

/**
 * The settings a sign-in is made with. Sign-in is not served, so they are not read.
 */
public class a_2 {

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
