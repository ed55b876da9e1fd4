/*
 * Hosts a WebView that shows either inline HTML or a URL taken from intent extras; before loading,
 * onCreate tags the URL with session, user and app-id query parameters. WebViewClientImpl takes
 * over every navigation. Product-detail links open the native product screen, http(s) links reload
 * in place with an appId parameter, and .apk or non-http links go to external apps.
 * WebChromeClientImpl mirrors page titles and alerts. Page scripts call back through
 * JavaScriptInterface, registered as "rmt", to open native screens, share content and start a
 * WeChat login whose code onResume later binds and writes into the page URL.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.msg.ImGroupActivityUserMemberListActivity;
import com.quadavik.app.push.AccuratePushServiceActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.ActionEvent;
import com.quadavik.pay.ResultHandler;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.dialog.MarketingServiceDialog;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.event.WeiXinAuthEvent;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class WebContentActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Receives activity-result data and mapped WeChat share outcomes. Nothing in the shown methods
     * assigns it, so both forwards are skipped while it is null.
     */
    ResultHandler resultHandler;

    /**
     * When true, the navigation-bar back button walks WebView history first and finishes only once
     * there is nothing to go back to.
     */
    protected boolean backToPreviousPage;

    /**
     * Shown only when the extra_is_need_bottom_share extra is true, and hidden again on every
     * navigation that shouldOverrideUrlLoading intercepts.
     */
    protected View shareProductLayout;
    /**
     * Each of the six share buttons routes to onClick, which dispatches to an overridable hook
     * that does nothing in this class.
     */
    private View shareWeixinFriendButton;
    private View shareWeixinMomentsButton;
    private View shareQqFriendButton;
    private View shareQzoneButton;
    private View shareWeiboButton;
    private View shareLinkedinButton;

    /**
     * 加载的URL
     */
    protected String url;
    /**
     * Initial title from the extra_labelTitle extra; onReceivedTitle and onPageFinished replace it
     * once the page reports a title.
     */
    protected String labelTitle;
    protected WebView webView;

    /** 是否网络畅通 */
    private ConnectivityManager connectivityManager;

    /**
     * 加载进度条
     */
    protected ProgressBar progressBar;
    protected View bottomNavBar;
    protected ImageButton leftButton;
    protected ImageButton rightButton;
    protected ImageButton refreshButton;

    /**
     * 主题ID
     */
    private int themeId;
    /**
     * When true, the bottom navigation bar is visible from the start; otherwise it appears only
     * once the WebView has back history.
     */
    private boolean bottomViewShown;
    private String parentActivityName;
    /**
     * True when getPACN names WelcomeActivity. It swaps the back icon for a text close button and
     * selects finish animation code 3.
     */
    private boolean fromWelcome;
    private boolean needBottomShare;

    /** Arguments for loading inline html content */
    public String baseUrl = null;
    /**
     * Used only for the extra_html path through loadDataWithBaseURL; baseUrl and historyUrl stay
     * null unless assigned before onCreate loads content.
     */
    public String encoding = "utf-8";
    public String historyUrl = null;
    public String mimeType = "text/html";

    /** Navigation Callback */
    public final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (null != webView) {
                final int id = v.getId();
                if (id == R.id.left) {
                    webView.goBack();
                } else if (id == R.id.right) {
                    webView.goForward();
                } else if (id == R.id.refresh) {
                    webView.reload();
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    protected final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The flag alone does not keep the activity open: with backToPreviousPage set but no
            // history, the press still finishes.
            if (backToPreviousPage && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        // Returns animation code 3 when launched from WelcomeActivity and 2 otherwise.
        return fromWelcome ? 3 : 2;
    }

    public boolean isBottomViewShown() {
        return bottomViewShown;
    }

    /** 本机是否已经联网 */
    public final boolean isNetworkConnected() {
        // Relies on connectivityManager, which onCreate assigns, so it must not be called earlier.
        // A null active network counts as offline.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    public int getContentLayoutId() {
        return R.layout.web_content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultHandler != null) {
            // Only the result Intent is forwarded; requestCode and resultCode are not passed on to
            // the handler.
            resultHandler.handleActivityResult(data);
        }
    }

    @Override
    public void finish() {
        // When the parent activity is WelcomeActivity, an ActionEvent with code 6 is posted on the
        // default EventBus before the usual finish.
        if (WelcomeActivity.class.getName().equals(getPACN())) {
            EventBus.getDefault().post(new ActionEvent(6));
        }

        super.finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled") protected void onCreate(Bundle savedInstanceState) {

        url = getIntent().getStringExtra("extra_url");
        if (StringUtils.isNotEmpty(url)) {
            if (url.indexOf("_SNID") == -1) {
                url += (url.indexOf("?") > 0 ? "&" : "?") + "_SNID=@SNID";
            }

            if (url.indexOf("_ActF") == -1) {
                url += (url.indexOf("?") > 0 ? "&" : "?") + "_ActF=@ACTF";
            }

            if (url.indexOf("_CU") == -1) {
                url += (url.indexOf("?") > 0 ? "&" : "?") + "_CU=@CU";
            }

            if (url.indexOf("clickUid") == -1) {
                url += (url.indexOf("?") > 0 ? "&" : "?") + "clickUid=@clickUid";
            }

            if (url.indexOf("appId") == -1) {
                url += (url.indexOf("?") > 0 ? "&" : "?") + "appId=@appId";
            }

            // Placeholders are replaced across the whole URL, including any a caller wrote itself.
            // snid and actf are URL-encoded; @CU becomes Base64 of the decimal uid, trimmed to
            // drop Base64.DEFAULT's trailing newline (uid 123 gives "MTIz"). If encoding throws,
            // the remaining replacements are skipped.
            try {
                url = url.replace("@SNID", URLEncoder.encode(getCurrentUser().snid, "utf-8").trim());
                url = url.replace("@ACTF", URLEncoder.encode(getCurrentUser().actf, "utf-8").trim());
                url = url.replace("@CU", Base64.encodeToString(String.valueOf(getCurrentUser().getUid()).getBytes(), Base64.DEFAULT).trim());
                url = url.replace("@clickUid", String.valueOf(getCurrentUser().getUid()));
                url = url.replace("@appId", String.valueOf(App20Utils.getCurrentAppId()));
            } catch (UnsupportedEncodingException exception) {
                LogUtils.printStackTrace(exception);
            }
        }

        // The layout is set before super.onCreate, so the base class already sees the content view
        // during its own onCreate.
        super.setContentView(getContentLayoutId());
        super.onCreate(savedInstanceState);

        // Runs on the fully built URL. Its finish() does not end this method, so the remaining
        // setup and page load still run after it.
        handleProductUrl();

        // The default of -1 means no theme; only a positive id makes product clicks log a theme
        // action.
        themeId = getIntent().getIntExtra("extra_theme_id", -1);
        // Extra keys are read exactly as spelled here, so callers must use the same strings.
        bottomViewShown = getIntent().getBooleanExtra("extra_botoom_view_show", false);
        parentActivityName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
        backToPreviousPage = getIntent().getBooleanExtra("extar_back_action", false);
        needBottomShare = getIntent().getBooleanExtra("extra_is_need_bottom_share", false);

        shareProductLayout = findViewById(R.id.share_product_layout);
        shareProductLayout.setVisibility(needBottomShare ? View.VISIBLE : View.GONE);

		shareWeixinFriendButton = findViewById(R.id.image_share_weixin_friend);
		shareWeixinMomentsButton = findViewById(R.id.image_share_weixin_moments);
		shareQqFriendButton = findViewById(R.id.image_share_qq_friend);
		shareQzoneButton = findViewById(R.id.image_share_qzone);
		shareWeiboButton = findViewById(R.id.image_share_weibo);
		shareLinkedinButton = findViewById(R.id.image_share_linkedin);

		shareWeixinFriendButton.setOnClickListener(this);
        shareWeixinMomentsButton.setOnClickListener(this);
        shareQqFriendButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
        shareLinkedinButton.setOnClickListener(this);

        // Must be assigned before the isNetworkConnected call in the settings block below.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        progressBar = (ProgressBar) this.findViewById(R.id.loading_bar);

        webView = (WebView) this.findViewById(R.id.webView);

        bottomNavBar = findViewById(R.id.bottom_nav);
        // The bottom bar is optional in a layout returned by an overridden getContentLayoutId; its
        // buttons are wired only when it exists.
        if (bottomNavBar != null) {
            leftButton = (ImageButton) bottomNavBar.findViewById(R.id.left);
            rightButton = (ImageButton) bottomNavBar.findViewById(R.id.right);
            refreshButton = (ImageButton) bottomNavBar.findViewById(R.id.refresh);

            bottomNavBar.setVisibility(isBottomViewShown() ? View.VISIBLE : View.GONE);

            leftButton.setOnClickListener(navigationClickListener);
            rightButton.setOnClickListener(navigationClickListener);
            refreshButton.setOnClickListener(navigationClickListener);
        }

        WebSettings webviewSettings = webView.getSettings();
        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setLoadsImagesAutomatically(true);

        // 能否使用网络
        if (isNetworkConnected()) {
            // The cache mode is chosen once at creation: normal caching online, cache first when
            // offline.
            webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The LinkedInLoginActivity subclass overrides the choice above with no caching and clears
        // all cookies before its page loads.
        if (this instanceof LinkedInLoginActivity) {
            webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            CookieManager.getInstance().removeAllCookie();
        }

        webviewSettings.setAllowFileAccess(true); // 设置可以访问文件
        webviewSettings.setUseWideViewPort(true);
        webviewSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置不保存密码与表单
        webviewSettings.setSavePassword(false);
        webviewSettings.setSaveFormData(false);

        webviewSettings.setSupportZoom(false); // 设置不支持缩放
        webviewSettings.setLoadWithOverviewMode(true);
        // Zoom stays off unless the extra_support_zoom extra is true, which turns on zoom together
        // with the built-in controls.
        if (getIntent().getBooleanExtra("extra_support_zoom", false)) {
            webviewSettings.setSupportZoom(true);
            webviewSettings.setBuiltInZoomControls(true);
        }

        // Replaces the WebView's own user agent entirely with the app's default HTTP user agent.
        webviewSettings.setUserAgentString(getAppService().getAppDefaultHttpUserAgent());

        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setBackgroundResource(R.color.app_bgcolor);

        // Page scripts reach the bridge as window.rmt; on the platform's current rules only
        // methods annotated with @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JavaScriptInterface(), "rmt");

        labelTitle = getIntent().getStringExtra("extra_labelTitle");
        if (StringUtils.isNotEmpty(labelTitle)) {
            getNavigationBarHelper().titleTextView.setText(labelTitle);
        }

        // Hides the right control and shows a back arrow wired to backClickListener, which honours
        // backToPreviousPage.
        getNavigationBarHelper().rightControl.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().leftControl.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftImageButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().leftImageButton.setOnClickListener(backClickListener);

        fromWelcome = WelcomeActivity.class.getName().equals(getPACN());
        // From the welcome screen, a text button labelled "关闭" (close) replaces the arrow and
        // finishes directly without walking history.
        if (fromWelcome) {
            getNavigationBarHelper().leftImageButton.setVisibility(View.GONE);
            getNavigationBarHelper().leftTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().leftTextButton.setText("关闭");
            getNavigationBarHelper().leftTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        // 根据URL载入网页
        final String stringPostData = getIntent().getStringExtra("extra_stringPostData");
        // A non-empty extra_html takes precedence over the URL. Otherwise the URL is fetched with
        // GET, or with POST using the bytes of extra_stringPostData in the platform default
        // charset. With neither present, nothing is loaded.
        String html = getIntent().getStringExtra("extra_html");
        if (html != null && html.length() > 0) {
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
        } else if (null != url) {
            if (StringUtils.isEmpty(stringPostData)) {
                webView.loadUrl(url);
            } else {
                webView.postUrl(url, stringPostData.getBytes());
            }
            LogUtils.println("Load Url: " + url);
        }
    }

    /**
     * Matches only URLs containing this fixed product-detail prefix. It finishes this screen and
     * opens ProductDetailActivity with the productId query value and a friend uid of 0.
     */
    private void handleProductUrl() {
        if (url != null && url.contains("http://api.example/h5/product.do?method=detailProduct&productId=")) {
            finish();
            String productId = Uri.parse(url).getQueryParameter("productId");
            Intent intent =
                    new Intent(this, ProductDetailActivity.class);
            intent.putExtra("extra_productId", productId);
            intent.putExtra("extra_friendUid", 0);
            startActivity(intent);
        }
    }

    /**
     * Dispatches share-button clicks to the hook methods below; clicks on any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_share_weixin_friend:
                onShareWeixinFriend();
                break;
            case R.id.image_share_weixin_moments:
                onShareWeixinMoments();
                break;
            case R.id.image_share_qq_friend:
                onShareQqFriend();
                break;
            case R.id.image_share_qzone:
                onShareQzone();
                break;
            case R.id.image_share_weibo:
                onShareWeibo();
                break;
            case R.id.image_share_linkedin:
                onShareLinkedin();
                break;
            default:
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Each share hook is empty here; subclasses that show the share bar override the ones they
     * support.
     */
    public void onShareWeixinFriend() {
    }

    public void onShareWeixinMoments() {
    }

    public void onShareQqFriend() {
    }

    public void onShareQzone() {
    }

    public void onShareWeibo() {
    }

    public void onShareLinkedin() {
    }

    /**
     * firstLoad is true only until the first call to shouldOverrideUrlLoading, whatever that call
     * decides.
     */
    class WebViewClientImpl extends WebViewClient {
        private boolean firstLoad = true;

        private void showLoading() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        private void hideLoading() {
            // Hides the bar only when it is currently shown, so repeated finish or error callbacks
            // are harmless.
            if (progressBar != null && progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page with back history forces the bottom bar visible; without history the bar
            // follows bottomViewShown. Example: bottomViewShown false, first page → bar GONE;
            // after following one link canGoBack is true → bar VISIBLE, left arrow in its _dk
            // variant, right arrow plain.
            hideLoading();
            super.onPageFinished(view, url);

            final String title = view.getTitle();
            if (title != null) {
                getNavigationBarHelper().titleTextView.setText(title);
            }

            if (view.canGoBack()) {
                if (!isBottomViewShown()) {
                    bottomNavBar.setVisibility(View.VISIBLE);
                }
            } else {
                bottomNavBar.setVisibility(isBottomViewShown() ? View.VISIBLE : View.GONE);
            }

            // The arrow icons switch to their _dk variants only in directions where history
            // navigation is currently possible.
            if (webView != null && bottomNavBar != null && bottomNavBar.getVisibility() == View.VISIBLE) {
                leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk : R.drawable.ic_jt_left);
                rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk : R.drawable.ic_jt_right);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reports a generic AppException; errorCode, description and failingUrl are not passed
            // on.
            hideLoading();
            getActivityHelper().handleException(new AppException());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // On the first intercepted navigation, a non-http scheme finishes the activity.
            // Handling continues, so that link is still handed to an external app below.
            if (firstLoad && !url.toLowerCase(Locale.getDefault()).trim().startsWith("http")) {
                finish();
            }
            firstLoad = false;

            shareProductLayout.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(url)) {
                final String lowerUrl = url.toLowerCase(Locale.getDefault());
                // Detection is case-insensitive. Example: "…?method=detailProduct&productId=42"
                // lowercases, the regex finds "productid=42", and 42 is parsed. A digit run beyond
                // int range makes Integer.valueOf throw NumberFormatException.
                if (lowerUrl.contains("method=detailproduct")) {
                    Matcher matcher = Pattern.compile("productid=\\d+").matcher(lowerUrl);

                    if (matcher.find()) {
                        final String match = matcher.group().replace("productid=", "").trim();
                        if (TextUtils.isDigitsOnly(match)) {
                            int productId = Integer.valueOf(match);
                            // A theme click is logged only when this screen was opened with a
                            // positive extra_theme_id.
                            if (themeId > 0) {
                                getAppService().addUserActionLog("click_theme_product", "", 0, productId, themeId, "", null);
                            }

                            Intent intent = new Intent(WebContentActivity.this, ProductDetailActivity.class);
                            intent.putExtra("extra_productId", productId);
                            startActivity(intent);

                            // If the intercepted link equals the URL this screen loaded (ignoring
                            // case), the web screen closes and only the native product screen
                            // remains.
                            if (url.equalsIgnoreCase(WebContentActivity.this.url)) {
                                finish();
                            }
                            return true;
                        }
                    }
                }
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.toLowerCase(Locale.ENGLISH).contains(".apk")) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app can open this link
                    }
                } else {
                    url = url.indexOf("appId") == -1 ? (url + (url.indexOf("?") > 0 ? "&" : "?") + "appId=" + App20Utils
                            .getCurrentAppId()) : url;
                    view.loadUrl(url);
                }
            } else {
                // Any other scheme is offered to the system through ACTION_VIEW; when no app
                // handles it, the exception is swallowed and the page stays as it is.
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can open this link
                }
            }

            // Always true, so the WebView never navigates on its own; every load in this view goes
            // through view.loadUrl above.
            return true;
        }
    }

    class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // The script's alert is confirmed at once, so page script resumes without waiting for
            // the user to dismiss the native dialog.
            new AlertDialog.Builder(WebContentActivity.this).setMessage(message).setPositiveButton(R.string.text_ok,
                    DialogClickListeners.dismissListener).show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Empty titles are ignored, leaving the previous text (such as labelTitle) in place.
            if (StringUtils.isNotEmpty(title)) {
                getNavigationBarHelper().titleTextView.setText(title);
            }
        }
    }

    /**
     * errCode 0 maps to share result 0; both -2 and -3 map to 1. Any other code, a null response
     * or a null resultHandler calls nothing.
     */
    public void onEventMainThread(WeiXinAuthEvent event) {
        if (event != null && event.resp != null && resultHandler != null) {
            // WeChat response codes: 0 ok, -2 cancelled by user, -3 failed
            switch (event.resp.errCode) {
                case 0:
                    resultHandler.handleShareResult(0);
                    break;
                case -2:
                    resultHandler.handleShareResult(1);
                    break;
                case -3:
                    resultHandler.handleShareResult(1);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, a WeChat auth code waiting in WXEntryActivity.weChatAuthCode is
        // consumed.
        bindWeChatAccount();
    }

    /**
     * The static code is read and cleared before any request, so each code is used at most once
     * even if the token call fails. The chain runs token → openid → server bind → toast → page
     * reload with the openid filled in.
     */
    private final void bindWeChatAccount() {
        final String code = WXEntryActivity.weChatAuthCode;
        WXEntryActivity.weChatAuthCode = null;

        if (StringUtils.isNotEmpty(code)) {
            LogUtils.v("rmt_weixin", "正在使用微信登录，链接获取...");

            WeiXin.getInstance(this).doGetAccessToken(code, new JsonCallback() {
                public void onSuccess(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {

                    // A missing openid becomes an empty string and is still sent to the bind
                    // request.
                    final String openid = JSONUtils.getString(response, "openid", "").trim();
                    LogUtils.v("rmt_weixin", "正在使用微信登录，openid = " + openid);

                    getActivityHelper().showLoadingMessage(R.string.text_binding_wechat);
                    getAppService().bindWeChatOpenId(openid, new JsonCallback() {

                        // Stays -1 unless onSuccess reads Result.back. Only the value 1 counts as
                        // bound, so a missing or different value shows the failure toast.
                        private int backValue = -1;

                        public void onSuccess(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                            final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                            backValue = JSONUtils.getInt(result, "back", -1);
                        }

                        @Override
                        public void onComplete() {
                            // When the activity is finishing, everything is skipped, including
                            // dismissing the loading dialog.
                            if (isFinishing()) {
                                return;
                            }

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(WebContentActivity.this, backValue == 1 ? R.string.text_bind_successful : R.string.text_bind_failure,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                            // On failure the user's stored weChatOpenId keeps its previous value,
                            // and that value is what the URL rewrite below inserts.
                            if (backValue == 1) {
                                getCurrentUser().weChatOpenId = openid;
                            }

                            getActivityHelper().dismissLoadingDialog();
                            final String url = webView.getUrl();
                            if (StringUtils.isNotEmpty(url)) {
                                String newUrl = url;
                                // Fills an empty weChatOpenId parameter. Example:
                                // "…&weChatOpenId=" becomes "…&weChatOpenId=OID", and
                                // "…?weChatOpenId=&a=1" becomes "…?weChatOpenId=OID&a=1". A URL
                                // with neither form is reloaded unchanged through loadUrl.
                                if (url.endsWith("weChatOpenId=")) { // weChatOpenId at the last position
                                    newUrl += getCurrentUser().weChatOpenId;
                                } else if (url.contains("weChatOpenId=&")) {
                                    // weChatOpenId in the middle of param splite with "&"
                                    newUrl = url.replace("weChatOpenId=&", "weChatOpenId="
                                            + getCurrentUser().weChatOpenId + "&");
                                }

                                webView.loadUrl(newUrl);
                            } else {// can't reload empty url
                                webView.reload();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().handleException(e);
                        }

                        @Override
                        public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                            // Treats the raw result as a JSONObject and reuses onSuccess; any
                            // other type throws ClassCastException.
                            onSuccess((JSONObject) o, info);
                        }
                    });
                };

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                    onSuccess((JSONObject) o, info);
                }
            });
        }
    }

    public final class JavaScriptInterface {
        AlertDialog mDialog;

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void requestProductPrice(String productId, String uid, String contents) {
            // Both ids must be numeric strings, or valueOf throws. If they match the product and
            // friend this screen was opened with (extras default to 0), the screen just closes;
            // otherwise a price request is sent and the event is tracked.
            int productID = Integer.valueOf(productId);
            long friendUid = Long.valueOf(uid);
            if (productID == getIntent().getIntExtra("extra_productId", 0)
                    && friendUid == getIntent().getIntExtra("extra_friendUid", 0)) {
                finish();
            } else {
                getActivityHelper().requestProductPrice(productID, friendUid, contents);

                // 统计事件
                AnalyticsTracker.trackEvent(getMainActivity(), "Buy_BrowseCommodity_CommodityDetails_SendMessage_v170",
                        "买_浏览商品_商品详情_询价");
            }
        }

        @JavascriptInterface
        public void marketingServices(final int productID, final int friendUID, String productName, final int serviceType) {
            final MarketingServiceDialog dialog = new MarketingServiceDialog(getMainActivity());
            dialog.setTitle(productName == null ? "" : productName);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getActivityHelper().requestMarketingService(productID, friendUID, serviceType);
                }
            }).show();
        }

        @JavascriptInterface
        public void share(String title, String content, String url, String imageUrl) {
            // Shares arbitrary page content under the "activity" share type through the common
            // share dialog.
            PublishShareHelper helper = new PublishShareHelper(WebContentActivity.this, getMainActivity());
            helper.setShareContent("activity", title, content, url, imageUrl);
            new ShareDialog(WebContentActivity.this, helper).show();
        }

        /**
         * share product to friend
         * @param productId
         * @param uid
         * @param from
         */
        @JavascriptInterface
        public void productSnsShare(String productId, String uid, String from) {
            // Fetches the product, then posts this same callback object to mHandler as a Runnable.
            // run() then builds the share dialog from the fields that onSuccess stored.
            getActivityHelper().showLoadingDialog();

            getAppService().getProductDetail(from, Integer.valueOf(productId), Long.valueOf(uid), new JsonCallback() {
                JSONObject basicInfo;
                JSONArray picList;
                int isDelete;
                // product share args
                int id;
                long uid;
                String name;
                String description;
                String salesArea;
                double price;
                String picUrl = "";

                public void onSuccess(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    getActivityHelper().dismissLoadingDialog();
                    // Result
                    final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

                    basicInfo = JSONUtils.getJSONObject(result, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);

                    /**
                     * 产品基本信息.
                     */
                    id = JSONUtils.getInt(basicInfo, "id", 0);
                    uid = JSONUtils.getLong(basicInfo, "uid", 0L);
                    name = JSONUtils.getString(basicInfo, "name", "").trim();
                    description = JSONUtils.getString(basicInfo, "description", "").trim();
                    salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();
                    price = JSONUtils.getDouble(basicInfo, "price", 0d);
                    isDelete = JSONUtils.getInt(basicInfo, "isDelete", 0);

                    picList = JSONUtils.getJSONArray(result, "picList", JSONUtils.EMPTY_JSONARRAY);

                    picUrl = JSONUtils.getString(basicInfo, "pic", "").trim();

                    // The picture falls back to the first picList entry. Example: pic "" with
                    // picList [{"url":"a.jpg"}] gives "a.jpg"; with both empty it stays "".
                    if(StringUtils.isEmpty(picUrl) && JSONUtils.isNotEmpty(picList)){
                        picUrl = JSONUtils.getString(picList.optJSONObject(0), "url", "");
                    }

                    mHandler.post(this);
                }

                @Override public void run() {
                    PublishShareHelper helper = new PublishShareHelper(WebContentActivity.this, getMainActivity());
                    helper.setProductShareContent("product", name, description, id, uid, picUrl);
                    new ShareDialog(getMainActivity(), helper).show();
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                    onSuccess((JSONObject) o, info);
                }
            }, null);
        }

        @JavascriptInterface
        public void productOwner(String productId, String uid, String name) {
            // Only uid is used. The title view is tagged with the uid, the user-home listener is
            // invoked with it as though clicked, and the title is then made non-clickable.
            getNavigationBarHelper().titleTextView.setTag(R.id.tag_user_uid, Long.valueOf(Long.valueOf(uid)));
            getActivityHelper().userHomeClickListener.onClick(getNavigationBarHelper().titleTextView);
            getNavigationBarHelper().titleTextView.setClickable(false);
        }

        /**
         * @param openMsg
         * @param openParam
         */
        @JavascriptInterface
        public void sendMsg(String openMsg, String openParam) {
            // openParam must be a numeric uid. Opening a chat with the current user is refused
            // silently; openMsg is not used.
            long userUid = Long.valueOf(openParam);
            if(userUid == getCurrentUser().uid){
                return;
            }

            Intent intent = new Intent(WebContentActivity.this, MessageListActivity.class);
            intent.putExtra("extra_longUid", userUid);
            WebContentActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void refresh() {
            // Reload is posted to mHandler because the WebView must be driven from the main
            // thread, while bridge calls arrive on a background one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        @JavascriptInterface
        public void openClientAccuratePushService() {
            Intent intent = new Intent(WebContentActivity.this, AccuratePushServiceActivity.class);
            startActivity(intent);
        }

        /**
         * 申请 微信 登录
         */
        @JavascriptInterface
        public void openWeChatLogin() {
            // Stops with a "未安装该应用" (app not installed) toast when WeChat is missing.
            IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;
            if (!api.isWXAppInstalled()) {
                Toast.makeText(WebContentActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                return;
            }

            // 登陆获取 OPENID 及access_token
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // Each call stores a fresh random state in WeiXin.StateConstant.OTHER_STATE and sends
            // it with the request. bindWeChatAccount consumes the returned code on resume.
            WeiXin.StateConstant.OTHER_STATE = "other_state_" + Long.toHexString(new SecureRandom().nextLong());
            req.state = WeiXin.StateConstant.OTHER_STATE;
            api.sendReq(req);
        }

        /**
         * 用于动态地额外标记那些被交换名片的联系人.
         * @param cuid
         */
        @JavascriptInterface
        public void addCardExchangedUidMarkAtRuntime(String cuid) {
            // A non-numeric cuid, or any other failure, is only logged, so the page gets no error
            // back.
            try {
                getCurrentUser().addCardExchangedUid(Long.valueOf(cuid));
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }

        @JavascriptInterface
        public boolean copyText(String text) {
            // Returns true after setting the clip text and false when no clipboard service is
            // available; a matching toast is shown either way.
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            boolean handled = false;
            if (clip != null) {
                clip.setText(text);
                Toast.makeText(WebContentActivity.this, R.string.text_tips_system_copy_successfully, Toast.LENGTH_SHORT).show();
                handled = true;
            } else {
                Toast.makeText(WebContentActivity.this, R.string.text_tips_system_copy_failure, Toast.LENGTH_SHORT).show();
            }
            return handled;
        }

        @JavascriptInterface
        public void openImGroupActivityMembers(long activityId){
            // The id arrives from script as a JavaScript number converted to long.
            Intent intent = new Intent(WebContentActivity.this, ImGroupActivityUserMemberListActivity.class);
            intent.putExtra("extra_longActivityId", activityId);
            WebContentActivity.this.startActivity(intent);
        }

        /**
         * @param thumbnailUrl
         * @param images
         */
        @JavascriptInterface
        public void requestViewRMTImages(String thumbnailUrl, String[] images) {
            // A null array yields an empty list, and empty entries are dropped. Example:
            // ["a","","b"] becomes ["a","b"]. The thumbnail URL is passed through unchanged.
            ArrayList<String> images2 = new ArrayList<String>();
            if (images != null) {
                for (String url : images) {
                    if (StringUtils.isNotEmpty(url)) {
                        images2.add(url);
                    }
                }
            }
            Intent intent = new Intent(WebContentActivity.this, LookImageActivity.class);
            intent.putExtra("extra_imageUrlArray", images2);
            intent.putExtra("extra_imageUrl", thumbnailUrl);
            startActivity(intent);
        }

    }
}
