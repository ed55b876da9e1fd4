/*
 * Handles a third-party login by reusing ActiveAccountCallback. It adds one branch first: a failed
 * reply whose data holds bound=false opens the register page. Every other reply goes through the
 * parent's handling. The inactive-account branch only shows the message, because this login has no
 * account or password to store.
 */
package com.quadavik.app.reg;

import android.content.Intent;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;

/**
 * 第三方账号登录的回调（loginType：0 QQ，1 新浪微博，2 LinkedIn，3 微信）。
 * 成功同账号登录；该第三方账号尚未绑定（Result.bound 为 false）时进入注册页，
 * 注册后再绑定（当前用户的 __quickBind* 字段已由登录页记下）。
 */
public class LoginCallback extends ActiveAccountCallback {

    protected final int loginType;

    public LoginCallback(AbstractBaseActivity activity, int loginType) {
        // There are no credentials for a third-party login, so both are null. The override below
        // keeps them from ever being saved.
        super(activity, null, null);
        this.loginType = loginType;
    }

    @Override
    protected void onAccountInactive(ApiResponse response) {
        // Only the message is shown. Nothing is stored and no activation page opens.
        showTips(response.message);
    }

    @Override
    public void onFinish(org.json.JSONObject result, ResponseInfo info) throws Exception {
        final ApiResponse response = result instanceof ApiResponse ? (ApiResponse) result : new ApiResponse(result);
        // This check runs before the parent's handling. A missing bound key falls through to it,
        // because optBoolean alone would read false.
        if (!response.isSuccess() && response.data.has("bound") && !response.data.optBoolean("bound")) {
            activity.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The parent's runnable, which normally dismisses the dialog, is skipped on
                    // this path, so it is dismissed here.
                    activity.getActivityHelper().dismissProgressDialog();
                    activity.startActivity(new Intent(activity, RegisterActivity.class));
                }
            });
            // Returning keeps the parent from also handling this reply as a plain failure.
            return;
        }
        super.onFinish(result, info);
    }
}
