/*
 * Shows either an HTML string or a URL, taken from the intent, in a WebView with a progress bar.
 * onCreate sets up the view: cache mode chosen by connectivity at that moment, zoom only when the
 * extra asks for it, the app's user agent, an optional title and a back button. onResume loads the
 * content on every resume and prefers the HTML extra over the URL. The inner client keeps valid
 * URLs in the view, hands other schemes to the system, and toggles the progress bar on page start,
 * finish and error.
 */
package com.bellatro.client.android.news;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.StringUtils;

/**展会文章Html详细内容Activity
 */
public class WebContentActivity extends AbstractBaseActivity {

    public static final String EXTRA_STRING_URL = "extra_url";
    public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";
    public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";
    public static final String EXTRA_ATTACHMENT_HTML = "extra_html";
    protected WebView webView;
    protected ProgressBar loading_bar;
    private ConnectivityManager connectivityManager;
    /**
     * This and the encoding, history URL and MIME type fields are passed unchanged to
     * loadDataWithBaseURL when HTML is given.
     */
    public String baseUrl = null;
    public String encoding = "utf-8";
    public String historyUrl = null;
    private String url;
    private String labelTitle;
    public String mimeType = "text/html";

    /**
     * Returns false when there is no active network; connectivityManager is set in onCreate, so
     * this must not run before that.
     */
    public boolean networkConnected() {
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.sqt_web_content);

        super.onCreate(savedInstanceState);

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        loading_bar = (ProgressBar) findViewById(R.id.loading_bar);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setBackgroundResource(R.color.appColor);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Chosen once at creation: when connected, normal cache rules apply; when offline, cached
        // copies are used before trying the network.
        if (networkConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Zoom is off by default; only a true EXTRA_SUPPORT_ZOOM turns on zoom together with the
        // built-in controls.
        webSettings.setSupportZoom(false);
        if (getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM, false)) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }
        webSettings.setUserAgentString(getNewsAppService().getAppDefaultHttpUserAgent());

        labelTitle = getIntent().getStringExtra(EXTRA_LABEL_TITLE);
        if (StringUtils.isNotEmpty(labelTitle)) {
            mLabelTitle.setText(labelTitle);
        }

        mNavRightGroup.setVisibility(View.INVISIBLE);

        //设置标题栏左边返回按钮
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(AbstractBaseActivity.BACK_CLICK_LISTENER);
    }

    @Override
    protected void onResume() {
        // Read on every resume, so returning to this screen loads the content again.
        url = getIntent().getStringExtra(EXTRA_STRING_URL);
        final String htmlStr = getIntent().getStringExtra(EXTRA_ATTACHMENT_HTML);
        // Non-empty HTML takes priority over the URL; with neither extra, nothing is loaded.
        if (htmlStr != null && htmlStr.length() > 0) {
            webView.loadDataWithBaseURL(baseUrl, htmlStr, mimeType, encoding, historyUrl);
        } else {
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        super.onResume();
    }

    class MyWebViewClient extends WebViewClient {

        // 显示加载进度
        private void showSimpleLoadDialog() {
            if (loading_bar != null)
                loading_bar.setVisibility(View.VISIBLE);
        }

        // 隐藏加载进度
        private void dismissSimpleLoadDialog() {
            // Only hides the bar while it is shown.
            if (loading_bar != null && loading_bar.isShown()) {
                loading_bar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web and local navigations are loaded in this WebView. Other schemes, such as mail or
            // phone links, are passed to the system handler.
            if (URLUtil.isValidUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                WebContentActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No handler is installed for this scheme; the link is ignored.
            }
            // Every path returns true, so the WebView never handles navigation itself; valid URLs
            // are loaded explicitly above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showSimpleLoadDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissSimpleLoadDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissSimpleLoadDialog();
            // Any load error ends the progress display and reports a generic service error.
            showServiceError(new AppException());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
