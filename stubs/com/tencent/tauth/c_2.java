// Stand-in for the QQ SDK's entry class under the short name com.tencent.tauth.c_2: the QQ service is not reachable, so sign-in and shares end in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Sign-in and share requests are answered, on the main thread, with an error saying that the
 * service cannot be reached.
 */
public class c_2 {

    /** Error code of the not-reachable answer. */
    public static final int ERROR_NOT_REACHABLE = -6;
    /** Message of the not-reachable answer. */
    public static final String MESSAGE_NOT_REACHABLE = "无法连接QQ服务";

    private final QQToken token;

    protected c_2(String appId, Context context) {
        token = new QQToken(appId);
    }

    /** Makes the entry object for the app id. */
    public static c_2 a(String appId, Context context) {
        return new c_2(appId, context);
    }

    /** Signs in with the given scope. */
    public void a(Activity activity, String scope, b_2 listener) {
        answerNotReachable(listener);
    }

    /** Shares to a QQ friend. */
    public void a(Activity activity, Bundle params, b_2 listener) {
        answerNotReachable(listener);
    }

    /** Shares to the QQ space. */
    public void b(Activity activity, Bundle params, b_2 listener) {
        answerNotReachable(listener);
    }

    /** Keeps the access token and its lifetime in seconds. */
    public void a(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** Keeps the open id. */
    public void a(String openId) {
        token.setOpenId(openId);
    }

    /** The token kept so far. */
    public QQToken b() {
        return token;
    }

    /**
     * Hands an activity result of a sign-in or share to its listener. Requests are answered at
     * once, so no result is ever pending; answers false.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, b_2 listener) {
        return false;
    }

    /** Tells the listener, on the main thread, that the service cannot be reached. */
    public static void answerNotReachable(final b_2 listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_REACHABLE, MESSAGE_NOT_REACHABLE, null));
            }
        });
    }
}
