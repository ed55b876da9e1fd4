// Stand-in for the Weibo SDK's SsoHandler, the sign-in handler: the Weibo service is not reachable, so sign-in ends in onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sign-in is answered, on the main thread, with an exception saying that the service cannot be
 * reached.
 */
public class SsoHandler {

    /** Message of the not-reachable answer. */
    public static final String MESSAGE_NOT_REACHABLE = "无法连接微博服务";

    public SsoHandler(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** Signs in. */
    public void authorize(final WeiboAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(MESSAGE_NOT_REACHABLE));
            }
        });
    }

    /** Hands on an activity result of a sign-in; sign-in is answered at once, so there is none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
