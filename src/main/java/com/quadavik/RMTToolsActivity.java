/*
 * Hosts a WebView screen built on WebContentActivity and installs its own WebViewClient in
 * onCreate, so page loads drive the progress bar and the back and forward arrow icons. Links with
 * an http or https scheme stay inside the WebView. Other schemes, and any http(s) link containing
 * .apk, are handed to the system through ACTION_VIEW. A main-frame 403, whether it comes as a load
 * error or as an HTTP error, clears the login state and replaces the main activity with the login
 * screen. The back key walks the WebView history before normal handling.
 */
package com.quadavik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavik.app.reg.LoginActivity;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.User;

import java.util.Locale;

/**
 * 已过时
 */
@Deprecated
public class RMTToolsActivity extends WebContentActivity {

	/**
	 * Page URL templates built on ServerConfig.BASE_URL when the class loads; the @-prefixed query
	 * values stay as literal text in this file.
	 */
	public static final String URL_INDEX = ServerConfig.BASE_URL + "/plugs/web.do?method=index&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	//贷款
	public static final String URL_LOAN = ServerConfig.BASE_URL + "/plugs/web.do?method=loan&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	//名片
	public static final String URL_CARD = ServerConfig.BASE_URL + "/plugs/web.do?method=card&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	public static final String URL_JOIN_INDEX = ServerConfig.BASE_URL + "/plugs/web.do?method=joinIndex&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";

	public static final String URL_GUANGDA_CLICK = ServerConfig.BASE_URL + "/jsp/guangdaClick.jsp";

	@Override
	public boolean isBottomViewShown() {
		return true;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * Uses progressBar, webView and the arrow buttons of the enclosing activity; onCreate installs
	 * it after super.onCreate, which is where webView is first used here.
	 */
	class ToolsWebViewClient extends WebViewClient {

		/** 展示进度条 */
		private void showProgress() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/** 隐藏进度条 */
		private void hideProgress() {
			// isShown is also false when any ancestor is hidden, so a bar under a hidden parent is
			// left untouched.
			if (progressBar != null && progressBar.isShown()) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.onLoadResource");
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.onPageFinished");
			hideProgress();
			super.onPageFinished(view, url);
			// The arrows are refreshed only when a page finishes; each _dk icon is shown while the
			// WebView has history in that direction.
			if (webView != null) {
				leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk : R.drawable.ic_jt_left);
				rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk : R.drawable.ic_jt_right);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.i("RMTToolsActivity", "WebView.onPageStarted");
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.i("RMTToolsActivity", "WebView.onReceivedError errorCode=" + errorCode + ", description="
					+ description + ", failingUrl=" + failingUrl);
			hideProgress();
			// This branch also receives the main-frame HTTP 403 that onReceivedHttpError forwards,
			// so both error paths log the user out the same way.
			if (errorCode == 403) {
				// 登录失效, 清除登录状态后回到登录页
				User user = getCurrentUser();
				user.isLogin = false;
				user.reloadData();
				getAppService().logout(null);
				getMessageCentre().setUnreadMessageCount(0);
				getMessageCentre().setUnreadNoticeCount(0);
				startActivity(new Intent(getMainActivity(), LoginActivity.class));
				getMainActivity().finish();
			} else {
				getActivityHelper().handleException(new AppException(errorCode, description));
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Sub-resource failures and other status codes are ignored; only a main-frame 403 is
			// passed on to onReceivedError, with the reason phrase as description and the request
			// URL as failingUrl.
			if (request.isForMainFrame() && errorResponse.getStatusCode() == 403) {
				onReceivedError(view, 403, errorResponse.getReasonPhrase(), request.getUrl().toString());
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.shouldOverrideUrlLoading " + url);
			// Example: a tel: or mailto: link goes to the system; if no app handles it, the
			// exception is swallowed and the page stays where it was.
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				// Otherwise allow the OS to handle it
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			} else if (url.toLowerCase(Locale.ENGLISH).contains(".apk")) {
				// The match is case-insensitive and can fall anywhere in the URL, so a link such
				// as .../App.APK?x=1 is also sent to the system.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			} else {
				// Returning true below stops the WebView from loading the URL itself, so every
				// other http(s) link loads only because of this call.
				view.loadUrl(url);
			}
			// consume the url
			return true;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event is consumed while history exists; the key-up and every other key
		// still fall through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Written into the launch intent before super.onCreate, so the extra is already present
		// while the base class's onCreate runs.
		getIntent().putExtra("extra_support_zoom", true);
		
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, and replaces any client set before it, so the callbacks above
		// apply from the next load on.
		webView.setWebViewClient(new ToolsWebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		getNavigationBarHelper().initCloseButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
}
