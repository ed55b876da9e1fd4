// Stand-in for the QQ SDK's Tencent, its entry class: the QQ service is not reachable, so sign-in and shares end in onError.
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
public class Tencent {

    /** Error code of the not-reachable answer. */
    public static final int ERROR_NOT_REACHABLE = -6;
    /** Message of the not-reachable answer. */
    public static final String MESSAGE_NOT_REACHABLE = "无法连接QQ服务";

    private final QQToken token;

    protected Tencent(String appId, Context context) {
        token = new QQToken(appId);
    }

    /** Makes the entry object for the app id. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Signs in with the given scope. */
    public void login(Activity activity, String scope, IUiListener listener) {
        answerNotReachable(listener);
    }

    /** Shares to a QQ friend. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotReachable(listener);
    }

    /** Shares to the QQ space. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotReachable(listener);
    }

    /** Keeps the access token and its lifetime in seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** Keeps the open id. */
    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** The token kept so far. */
    public QQToken getQQToken() {
        return token;
    }

    /**
     * Hands an activity result of a sign-in or share to its listener. Requests are answered at
     * once, so no result is ever pending; answers false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Tells the listener, on the main thread, that the service cannot be reached. */
    public static void answerNotReachable(final IUiListener listener) {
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
