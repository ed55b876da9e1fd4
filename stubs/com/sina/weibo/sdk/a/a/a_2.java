// Stand-in for the Weibo SDK's sign-in handler under the short name com.sina.weibo.sdk.a.a.a_2: the Weibo service is not reachable, so sign-in ends in onWeiboException.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.c_2;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sign-in is answered, on the main thread, with an exception saying that the service cannot be
 * reached.
 */
public class a_2 {

    /** Message of the not-reachable answer. */
    public static final String MESSAGE_NOT_REACHABLE = "无法连接微博服务";

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** Signs in. */
    public void a(final c_2 listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(MESSAGE_NOT_REACHABLE));
            }
        });
    }

    /** Signs in; the same as {@link #a(c_2)} for the long-named listener. */
    public void authorize(final WeiboAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(MESSAGE_NOT_REACHABLE));
            }
        });
    }

    /** Hands on an activity result of a sign-in; sign-in is answered at once, so there is none. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
