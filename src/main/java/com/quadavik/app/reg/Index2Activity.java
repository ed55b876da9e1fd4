/*
 * Shows the registration entry screen: a three-image swipeable guide with page indicators, buttons
 * that open the register and login screens, and buttons that sign in through Sina Weibo, WeChat,
 * QQ or LinkedIn. Each third-party path gets the provider's user id, writes it into one of the
 * current user's __quickBind fields while clearing the other three, then calls the matching
 * getAppService().loginBy… method with a LoginCallback whose second argument marks the provider (0
 * QQ, 1 Sina, 2 LinkedIn, 3 WeChat). LinkedIn finishes in onActivityResult; WeChat finishes when
 * this activity is started with an authorization code extra.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.ShareManager;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class Index2Activity extends AbstractBaseActivity {

    /**
     * 当前Activity的实例
     */
    public static AbstractBaseActivity instance;

    /**
     * Intent extra key for a WeChat authorization code; onCreate reads it and, when it is
     * non-empty, completes the WeChat login.
     */
    public static String wechatLoginCodeExtra = "extra_wechatLoginCode";

    /**
     * The LinkedIn and RMT rows are shown or hidden by app id in onCreate, and only one of the two
     * is visible.
     */
    private View linkedinLoginLayout;
    private View rmtLoginLayout;
    private ImageView qqButton;
    private ImageView weixinButton;
    private ImageView sinaButton;
    private ImageView linkedinButton;
    private ImageView rmtButton;
    private Button registerButton;
    private Button loginButton;
    private ViewPager viewPager;
    private ViewGroup indicatorGroup;
    /**
     * One inflated page view per guide image, built in onCreate; the adapter hands out these same
     * view objects.
     */
    private final List<View> pages = new ArrayList<>();
    /**
     * One indicator image per page, in page order, so index i marks page i.
     */
    private final List<ImageView> indicators = new ArrayList<>();
    /**
     * Drawables shown by the guide pager, in display order; the array length sets how many pages
     * and indicators onCreate builds.
     */
    private int[] guideImages = new int[] {
            R.drawable.reg_guide_1, R.drawable.reg_guide_2, R.drawable.reg_guide_3,
    };

    /**
     * Shared by the four third-party login buttons; onClick picks the flow from the clicked view's
     * id.
     */
    private final View.OnClickListener loginClickListener = new View.OnClickListener() {

        /**
         * 新浪微博登录
         */
        void loginWithSina() {
            // Cookie处理
            CookieSyncManager.createInstance(Index2Activity.this.getMainActivity());
            // Every WebView cookie is removed before authorization, so a web-based authorization
            // page does not pick up an earlier session.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            // The handler is stored in mSsoHandler rather than a local, so it outlives this method
            // while authorization is in progress.
            mSsoHandler = new SsoHandler(Index2Activity.this, getWeiboAuth());
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                    // On failure the user sees a toast and the stack trace is logged; no login
                    // call is made.
                    Toast.makeText(getMainActivity(),
                            R.string.error_sina_weibo_login_fail_please_try_again,
                            Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(exception);
                }

                @Override
                public void onComplete(Bundle values) {
                    // 进行新浪微博的登录
                    String token = values.containsKey("access_token") ? values
                            .getString("access_token") : null;
                    String expires_in = values
                            .containsKey("expires_in") ? values
                                    .getString("expires_in") : null;
                    // Missing keys become null, and a missing uid becomes "0", which parses to 0
                    // and fails the check below, so no login is made.
                    long myUid = Long.valueOf(values.containsKey("uid") ? values
                            .getString("uid") : "0");

                    // Token, uid and expiry are written to WeiboConnect's static fields before the
                    // check, so they are stored even when login is skipped.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = myUid;
                    WeiboConnect.setExpiresIn(expires_in);

                    // Login goes ahead only with a non-empty token and a uid above zero.
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)
                            && myUid > 0) {
                        // 快速绑定新浪微博账号
                        getCurrentUser().__quickBindTencentQQOpenId = "";
                        // The bind fields hold one provider at a time: the Sina id is set here
                        // while the QQ, LinkedIn and WeChat fields are reset.
                        getCurrentUser().__quickBindSinaWeiboId = myUid;
                        getCurrentUser().__quickBindLinkedInId = "";
                        getCurrentUser().__quickBindWechatOpenId = "";

                        getAppService().loginBySinaWeibo(myUid, new LoginCallback(Index2Activity.this, 1));
                    }
                }

                // Cancelling does nothing: no message and no login.
                @Override
                public void onCancel() {
                }
            });

        }

        /**
         * 微信登录
         */
        void loginWithWechat() {
            /*
             * 授权登录
             */
            IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;

            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests an authorization that allows reading the user's WeChat
            // profile.
            req.scope = "snsapi_userinfo";
            // The chained assignment stores the same timestamped state both in
            // WeiXin.StateConstant.LOGIN_STATE and in the request, so each request carries a
            // distinct value that can be matched against the one WeChat returns.
            req.state = WeiXin.StateConstant.LOGIN_STATE = "login_state_"
                    + System.currentTimeMillis();
            boolean result = api.sendReq(req);

            // When sendReq returns false the request did not reach WeChat; the user gets a toast,
            // and the outcome is logged either way.
            if (!result) {
                Toast.makeText(Index2Activity.this, "未安装该应用", Toast.LENGTH_SHORT).show();

            }
            LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + result);

        }

        /**
         * QQ登录
         */
        void loginWithQq() {
            // Requests the listed QQ permissions; the outcome arrives in the IUiListener passed
            // here.
            fixCodeLoginTencent(Index2Activity.this,
                    "get_user_info,get_simple_userinfo,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans",
                    new IUiListener() {

                @Override
                public void onError(UiError uiError) {
                    Toast.makeText(Index2Activity.this, uiError.errorMessage, Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onComplete(Object response) {

                    try {
                        // The response is parsed as JSON text; getString throws when access_token,
                        // openid or expires_in is absent, and the catch below then only logs it,
                        // so no login happens.
                        JSONObject jsonResult = NBSJSONObjectInstrumentation.init(response.toString());

                        TencentQQConnect.mAccessToken = jsonResult.getString("access_token");
                        TencentQQConnect.mOpenId = jsonResult.getString("openid");
                        TencentQQConnect.setExpiresIn(jsonResult.getString("expires_in"));

                        // 快速绑定QQ账号
                        getCurrentUser().__quickBindTencentQQOpenId = TencentQQConnect.mOpenId;
                        // Only the QQ openid is kept; the Sina id goes to 0 and the LinkedIn and
                        // WeChat ids to empty.
                        getCurrentUser().__quickBindSinaWeiboId = 0;
                        getCurrentUser().__quickBindLinkedInId = "";
                        getCurrentUser().__quickBindWechatOpenId = "";

                        getAppService().loginByTencentQQ(TencentQQConnect.mOpenId, new LoginCallback(Index2Activity.this, 0));
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

        /**
         * Linkedin登录
         */
        void loginWithLinkedIn() {
            // Request code 207 ties this launch to the check in onActivityResult, where the
            // LinkedIn result is handled.
            LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handler for the NBS trace engine; every case
            // breaks to the exit call.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            int viewId = v.getId();
            switch (viewId) {
                case R.id.welcome_sina_btn:
                    loginWithSina();
                    break;
                case R.id.welcome_weixin_btn:
                    // WeChat login starts only when ShareManager reports WeChat installed;
                    // otherwise the click does nothing.
                    if (new ShareManager(Index2Activity.this).isWechatInstalled()) {
                        loginWithWechat();
                    }
                    break;
                case R.id.welcome_qq_btn:
                    loginWithQq();
                    break;
                case R.id.welcome_linkin_btn:
                    loginWithLinkedIn();
                    break;
                default:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Serves both the plain login button and the RMT button; both open LoginActivity, and only the
     * RMT button adds EXTRA_USE_RMT_LOGIN set to true.
     */
    View.OnClickListener loginActivityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
           Intent intent = new Intent(Index2Activity.this, LoginActivity.class);
            if (v.getId() == R.id.welcome_rmt_btn) {
                intent.putExtra(LoginActivity.EXTRA_USE_RMT_LOGIN, true);
            }
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();

        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(Index2Activity.this, RegisterActivity.class);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();

        }
    };

    /**
     * Serves the prebuilt views in pages directly, without creating or recycling views.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Read by the pager and by onCreate, which builds one indicator per page from this
            // count.
            return pages.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        // Attaches the stored view for the position to the pager and returns that same view as the
        // page's key.
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        // No state is saved and restoreState ignores its input; the pages are rebuilt in onCreate
        // instead.
        @Override
        public Parcelable saveState() {
            return null;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // change indicators
            for (int i = 0; i < indicators.size(); i++) {
                // The selected page's indicator gets reg_pager_indicator and each other one gets
                // reg_pager_indicator_focused. Example: three pages and position 2 leave
                // indicators 0 and 1 with reg_pager_indicator_focused and indicator 2 with
                // reg_pager_indicator.
                indicators.get(position).setImageResource(
                        R.drawable.reg_pager_indicator);
                if (position != i)
                {
                    indicators.get(i).setImageResource(
                            R.drawable.reg_pager_indicator_focused);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 207 matches the request code given to LinkedInConnect.startLinkedInLogin; other codes
        // and non-OK results are ignored.
        if (requestCode == 207)
        {
            if (resultCode == RESULT_OK)
            {
                // Linkedin授权成功
                getActivityHelper().showLoadingDialog(R.string.text_logining);

                // 快速绑定Linkedin账号
                getCurrentUser().__quickBindTencentQQOpenId = "";
                getCurrentUser().__quickBindSinaWeiboId = 0;
                getCurrentUser().__quickBindWechatOpenId = "";

                // __quickBindLinkedInId is the one bind field not reset here, and its current
                // value is sent as the LinkedIn id.
                getAppService().loginByLinkedIn(getCurrentUser().__quickBindLinkedInId,
                        new LoginCallback(Index2Activity.this, 2));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // these views in place.
        setContentView(R.layout.reg_index_guide);
        super.onCreate(savedInstanceState);
        // The static instance points at this activity until onDestroy clears it.
        instance = this;

        qqButton = (ImageView) findViewById(R.id.welcome_qq_btn);
        qqButton.setOnClickListener(loginClickListener);
        weixinButton = (ImageView) findViewById(R.id.welcome_weixin_btn);
        weixinButton.setOnClickListener(loginClickListener);
        sinaButton = (ImageView) findViewById(R.id.welcome_sina_btn);
        sinaButton.setOnClickListener(loginClickListener);
        linkedinLoginLayout = findViewById(R.id.linkedin_login_layout);
        linkedinButton = (ImageView) findViewById(R.id.welcome_linkin_btn);
        linkedinButton.setOnClickListener(loginClickListener);
        registerButton = (Button) findViewById(R.id.reg_register);
        registerButton.setOnClickListener(registerClickListener);
        loginButton = (Button) findViewById(R.id.reg_login);
        loginButton.setOnClickListener(loginActivityListener);
        rmtLoginLayout = findViewById(R.id.rmt_login_layout);
        rmtButton = (ImageView) findViewById(R.id.welcome_rmt_btn);
        rmtButton.setOnClickListener(loginActivityListener);
        
        // App id 0 shows the LinkedIn row and hides the RMT row; any other id does the reverse.
        rmtLoginLayout.setVisibility(App20Utils.getCurrentAppId() == 0 ? View.GONE : View.VISIBLE);
        linkedinLoginLayout.setVisibility(App20Utils.getCurrentAppId() == 0 ? View.VISIBLE : View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);
        // set adapter
        LayoutInflater inflater = getLayoutInflater();
        // Clearing first keeps exactly one page per guide image.
        pages.clear();
        for (int i = 0; i < guideImages.length; i++) {
            // Pages are inflated without a parent because the pager attaches them in
            // instantiateItem.
            View layout = inflater.inflate(R.layout.viewpager_image, null);
            ImageView image = (ImageView) layout
                    .findViewById(R.id.viewpage_image);
            // CENTER_INSIDE shrinks an image larger than the view, keeping its aspect ratio, and
            // never enlarges a smaller one.
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(guideImages[i]);
            pages.add(layout);
        }

        // add Indicators
        indicatorGroup.removeAllViews();
        // The indicator row and list are emptied so they hold exactly one entry per page.
        indicators.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View indicator_layout = inflater.inflate(
                    R.layout.image_pager_indicator, null);
            ImageView indicator = (ImageView) indicator_layout
                    .findViewById(R.id.image);
            // Every indicator starts as reg_pager_indicator_focused and the first switches to
            // reg_pager_indicator, the look onPageSelected gives the selected page, since the
            // pager opens on page 0.
            indicator.setImageResource(R.drawable.reg_pager_indicator_focused);
            if (i == 0){
                    indicator.setImageResource(R.drawable.reg_pager_indicator);
                    }
            indicators.add(indicator);
            indicatorGroup.addView(indicator_layout);
        }

        // pages must be filled before the adapter is set, because getCount reads pages.size().
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so it is not called for the first
        // page; the indicator loop has already marked page 0.
        viewPager.setOnPageChangeListener(pageChangeListener);
        // A non-empty code means WeChat authorization has finished and sent its code here; it is
        // exchanged for an access token and openid before the WeChat login runs.
        String wechatLoginCode = getIntent().getStringExtra(wechatLoginCodeExtra);
        if (StringUtils.isNotEmpty(wechatLoginCode))
        {
            LogUtils.v("rmt_weixin", "正在使用微信登录，链接获取...");
            //获取openid accesstoken
            WeiXin.getInstance(this).doGetAccessToken(wechatLoginCode,
                    new JsonCallback() {

                        @Override
                        public void onFinish(Object responseJsonResult, ServiceCallback.ResponseInfo info)
                                throws Exception {
                            // The response is cast to JSONObject and handed to onSuccess, so any
                            // exception there propagates out of onFinish.
                            onSuccess((JSONObject) responseJsonResult, info);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Token exchange failures go to the activity helper; no login call is
                            // made.
                            getActivityHelper().handleException(e);
                        }

                        public void onSuccess(JSONObject jsonObject,
                                ServiceCallback.ResponseInfo info) throws Exception {
                           // A missing openid defaults to an empty string after trimming and is
                           // passed to loginByWechat as is.
                           String openId=JSONUtils.getString(jsonObject, "openid", "").trim();
                           LogUtils.v("rmt_weixin", "正在使用微信登录，openid = "+openId);
                            // 快速绑定微信账号
                            getCurrentUser().__quickBindTencentQQOpenId = "";
                            getCurrentUser().__quickBindSinaWeiboId = 0;
                            getCurrentUser().__quickBindLinkedInId = "";
                            getCurrentUser().__quickBindWechatOpenId = openId;
                            
                            getAppService().loginByWechat(openId,new LoginCallback(Index2Activity.this, 3));
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field on destroy keeps it from holding a finished activity.
        instance = null;
    }
}
