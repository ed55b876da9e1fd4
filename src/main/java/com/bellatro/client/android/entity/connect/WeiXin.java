/*
 * Lazily creates one shared IWXAPI bound to the application context, and exposes the state strings
 * that tell WeChat authorization callbacks apart. The access-token request and the profile request
 * both go straight to fail, which reports an error to the callback without any network work.
 * sendWeChatPayReq builds its own IWXAPI for the appId it is given instead of using the shared
 * one.
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bellatro.android.exception.AppException;
import com.bellatro.client.android.service.ServiceCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信：分享/登录/支付所用的 IWXAPI，以及微信开放平台接口（此环境不可达，请求以错误回调结束）
 */
public final class WeiXin {

    public static final String APP_ID = "wx0000000000000000";

    /** 发起微信授权时带的 state，用来在回调中区分用途 */
    public static final class StateConstant {
        public static String LOGIN_STATE = "login_state";
        public static String BIND_STATE = "bind_state";
        public static String OTHER_STATE = "other_state";
    }

    private static WeiXin instance;

    public final IWXAPI iwxapi;

    private WeiXin(Context context) {
        // The application context outlives any Activity passed in, so the singleton keeps no
        // Activity alive.
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances; later calls ignore
     * the context argument.
     */
    public static synchronized WeiXin getInstance(Context context) {
        if (instance == null)
            instance = new WeiXin(context);
        return instance;
    }

    /** 用授权 code 换取 access_token 与 openid */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void doGetAccessToken(String code, ServiceCallback callback) {
        fail(callback);
    }

    /** 读取微信用户资料（含头像 headimgurl） */
    @SuppressWarnings("rawtypes")
    public void doGetUserProfileIcon(String accessToken, String openId, ServiceCallback callback) {
        fail(callback);
    }

    @SuppressWarnings("rawtypes")
    private static void fail(ServiceCallback callback) {
        // A null callback is skipped. Otherwise the callback sees onStart, then onError with an
        // AppException, then onComplete, in that order, all on the calling thread.
        if (callback == null)
            return;
        callback.onStart();
        callback.onError(new AppException("WeChat service is not reachable"));
        callback.onComplete();
    }

    /**
     * 发起微信支付。微信未安装时提示并结束，支付结果不会到达
     */
    public static void sendWeChatPayReq(Activity activity, String appId, String appKey, String nonceStr,
            String partnerId, String prepayId, String timeStamp, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        // When WeChat is not installed, a short toast is shown.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
