package com.quadavik.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信授权/分享的回调页. 授权得到的 code 放在静态字段里, 由发起授权的页面在 onResume 中取走并清空.
 * <p>回调 Intent 带 "_wxapi_sendauth_resp_token" (授权 code) 时记下它; 其余情况直接关闭.
 */
public class WXEntryActivity extends Activity {

    /** 个人资料页等发起的微信绑定授权 code. */
    public static String authCode;

    /** 网页中发起的微信授权 code. */
    public static String weChatAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String code = getIntent() == null ? null
                : getIntent().getStringExtra("_wxapi_sendauth_resp_token");
        if (code != null && code.length() > 0) {
            authCode = code;
            weChatAuthCode = code;
        }
        finish();
    }
}
