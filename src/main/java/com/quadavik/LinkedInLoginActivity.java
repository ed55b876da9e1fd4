/*
 * Runs a LinkedIn sign-in page in the inherited web view and turns its redirect into an access
 * token and a result. Each finished page URL is scanned for a code parameter. A code is exchanged
 * for a token stored on the shared LinkedInConnect instance. handleProductUrl then either binds
 * the token to a logged-in user or fetches the profile id for a quick-bind login. A successful
 * path sets RESULT_OK and loginSucceeded before finishing, and onDestroy then posts a ShareEvent
 * for the class named by the caller.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ShareEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.net.URL;

import org.json.JSONObject;

public class LinkedInLoginActivity extends WebContentActivity {

    String authCode;

    LinkedInConnect connect;

    private String callbackClassName;
    private boolean slideDownGone = false;
    private boolean loginSucceeded = false;

    /**
     * Does nothing unless the shared instance holds a non-empty token, so an empty token response
     * ends the flow here with the page left open.
     */
    private final void handleProductUrl() {

        if (!StringUtils.isNotEmpty(LinkedInConnect.getInstance().mAccessToken)) {
            return;
        }

        getActivityHelper().showProgressDialog(getCurrentUser().isLogin ? R.string.text_binding_linkedin : R.string.text_loading);

        // The account work runs on a background thread supplied by the app service.
        getAppService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {

                // With a logged-in user, the token is saved under that uid and the bind state is
                // refreshed, with no profile request.
                if (getCurrentUser().hasLoggedIn()) {
                    // 已经登陆
                    LinkedInConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);

                    getActivityHelper().refreshAccountBindState(true);
                    getActivityHelper().dismissProgressDialog();
                    setResult(Activity.RESULT_OK);
                    loginSucceeded = true;
                    finish();

                } else {
                    // 没有登陆
                    connect.getMyProfileInfo(LinkedInLoginActivity.this, connect.mAccessToken, new JsonCallback() {

                        @Override
                        public void onError(Exception error) {
                            getActivityHelper().handleException(error);
                        }

                        public void handleResult(JSONObject jo, ServiceCallback.ResponseInfo responseInfo) throws Exception {

                            String id = JSONUtils.getString(jo, "id", "");

                            // The other providers' quick-bind ids are cleared, so only the
                            // LinkedIn id is set.
                            getCurrentUser().__quickBindTencentQQOpenId = "";
                            getCurrentUser().__quickBindSinaWeiboId = 0;
                            getCurrentUser().__quickBindLinkedInId = id;
                            getCurrentUser().__quickBindWechatOpenId = "";

                            // An empty id still finishes the activity, but without RESULT_OK and
                            // without the ShareEvent in onDestroy.
                            if (StringUtils.isNotEmpty(getCurrentUser().__quickBindLinkedInId)) {
                                setResult(Activity.RESULT_OK);
                                loginSucceeded = true;
                            }

                            getActivityHelper().dismissProgressDialog();
                            finish();

                        }

                        @Override
                        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                            handleResult((JSONObject) result, responseInfo);
                        }
                    });
                }

            }
        });

    }

    /**
     * Keeps the value of the last code parameter, matched without regard to case; for the query
     * code=abc&state=xyz it stores abc. A URL with no query, or a parameter without an equals
     * sign, throws; the exception is caught and logged, keeping whatever was found before it.
     */
    public void extractAuthCode(String location) {
        try {
            location = new URL(location).getQuery();
            String[] pairs = location.split("&");
            for (String param : pairs) {
                String[] nameValuePair = param.split("=");
                String key = nameValuePair[0];
                String value = nameValuePair[1];
                if ("code".equalsIgnoreCase(key)) {
                    authCode = value;
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void fetchAccessToken(String code) {
        // A null or empty code, as on pages shown before the redirect, sends no request.
        if (StringUtils.isNotEmpty(code)) {
            String linkedInTokenUrl = LinkedInConnect.getLinkedInTokenUrl(code);
            LinkedInConnect.getInstance().doGetLinkedInToken(this, linkedInTokenUrl, new JsonCallback() {

                @Override
                public void onError(Exception error) {
                    getActivityHelper().handleException(error);
                }

                public void handleResult(JSONObject jo, ServiceCallback.ResponseInfo responseInfo) throws Exception {

                    // The expiry defaults to 0 and the token is trimmed; the stored token is
                    // replaced only when the new one is non-empty.
                    long expiresIn = JSONUtils.getLong(jo, "expires_in", 0L);
                    String accessToken = JSONUtils.getString(jo, "access_token", "").trim();

                    if (StringUtils.isNotEmpty(accessToken)) {
                        LinkedInConnect.getInstance().mAccessToken = accessToken;
                        LinkedInConnect.getInstance().setExpiresIn(expiresIn);
                    }

                    handleProductUrl();
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    handleResult((JSONObject) result, responseInfo);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        // Chooses the other finish animation when the screen was opened with extra_slideDownGone.
        return slideDownGone ? 3 : 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default login URL is put on the intent before super.onCreate runs the web content
        // setup.
        if (StringUtils.isEmpty(getIntent().getStringExtra("extra_url"))) {
            getIntent().putExtra("extra_url", LinkedInConnect.getLinkedInLoginUrl());
        }

        super.onCreate(savedInstanceState);

        callbackClassName = getIntent().getStringExtra("extra_stringClassNameForStart");

        connect = LinkedInConnect.getInstance();

        slideDownGone = getIntent().getBooleanExtra("extra_slideDownGone", false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, final String url) {

                // Every finished page is checked. authCode is cleared after the request starts, so
                // a later page without a code cannot resend the same one.
                extractAuthCode(url);

                fetchAccessToken(authCode);
                authCode = null;

            }
        });

        getNavigationBarHelper().titleView.setText(R.string.text_bind_linkedin);

        if (slideDownGone) {
            getNavigationBarHelper().setSlideDownBackStyle();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback class is looked up by name; an unknown name is ignored and no event is
        // posted.
        if (loginSucceeded) {
            // 回调
            if (StringUtils.isNotEmpty(callbackClassName)) {
                // 回调activity
                Class<?> activity = null;
                try {
                    activity = Class.forName(callbackClassName);
                } catch (ClassNotFoundException e) {
                }

                if (activity != null) {
                    EventBus.getDefault().post(new ShareEvent(activity));
                }
            }
        }

    }

}
