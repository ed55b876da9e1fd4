/*
 * Shows one of three server-hosted explanation pages in a WebView, chosen by the int extra
 * "extra_type" (0 when absent). The type sets the title, whether the close button is visible, and
 * which page under ServerConfig.serverUrl is loaded. Type 0 also records an analytics event. Any
 * other type leaves the title unset and loads no page. Load errors hide the WebView, and the close
 * button simply finishes the activity.
 */
package com.quadavik.app.product.spread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quadavik.R;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ServerConfig;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 推广说明页面
 */
public class ExplanationWebViewActivity extends AbstractBaseActivity {
    /** 0 发布商品说明   1 推广商品说明  2 推广采购说明*/
    private int explanationType;
    /**
     * 应用程序网络WebView控件
     */
    private WebView webView;
    private Button closeButton;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_high_quality);
        super.onCreate(savedInstanceState);
        explanationType = getIntent().getIntExtra("extra_type", 0);

        webView = (WebView) findViewById(R.id.webview);
        closeButton = (Button) findViewById(R.id.button);
        closeButton.setOnClickListener(closeListener);

        if (explanationType == 0) {
            getNavigationBarHelper().titleText.setText(R.string.text_product_release_explanation);
            //统计 发布商品规则说明点击
            AnalyticsTracker.onEvent(getMainActivity(), "PublishedGoodsclick", "发布商品规则说明点击");
        } else if (explanationType == 1 || explanationType == 2) {
            getNavigationBarHelper().titleText.setText(R.string.text_spread_explanation);
            // For both promotion types the close button is removed from the layout, leaving the
            // navigation bar's back button that is set below.
            closeButton.setVisibility(View.GONE);
        }

        getNavigationBarHelper().setLeftBackButton();
        // INVISIBLE rather than GONE hides the right button while keeping its space in the bar's
        // layout.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        setupWebView();
    }

    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        // With LOAD_NO_CACHE, each visit fetches the page from the network rather than from a
        // stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setBuiltInZoomControls(false);

        // Requests carry the app's own default HTTP user agent instead of the WebView's built-in
        // one.
        webSettings.setUserAgentString(getAppService().getAppDefaultHttpUserAgent());

        if (explanationType == 0) {
            webView.loadUrl(ServerConfig.serverUrl+"/jsp/pushProduct.jsp");
        } else if (explanationType == 1) {
            webView.loadUrl(ServerConfig.serverUrl+"/jsp/pushProductDesc.jsp");
        } else if (explanationType == 2) {
            webView.loadUrl(ServerConfig.serverUrl+"/jsp/pushPurchase.jsp");
        }

        // 设置网络加载WebView回调
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.println("onPageFinished url=" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.println("onPageStarted url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.println("onReceivedError errorCode=" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error code is logged and the default handling runs before the WebView is
                // hidden, so a failed page is not left on screen.
                webView.setVisibility(View.GONE);
            }

        };

        // The client is attached after loadUrl is issued. Its callbacks only log the URLs and
        // error code before deferring to WebViewClient's default behaviour.
        webView.setWebViewClient(webViewClient);
    }

    /**
     * 确定事件监听器类
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
