/*
 * Shows the user's online store as a web page, with sharing to several social platforms and, for
 * users without company certification, a navigation-bar button that opens a consultation dialog
 * about certification. onCreate reads the share texts, the logo, the certification tip and a phone
 * number from the intent extras and turns any missing ones into empty strings. Every share method
 * passes the "store" type, these values and the url held by WebContentActivity to the third-party
 * share tools. The back key first walks back through the web view's history and makes the share
 * layout visible again once no history remains.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.dialog.ConsultCompanyDialog;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sina.weibo.sdk.net.RequestListener;

/**
 *我的在线商店
 */
public class MyOnLineStoreActivity extends WebContentActivity {

	/** 分享标题 */
	private String shareTitle;
	/** 分享内容 */
	private String shareDesc;
	/** 朋友圈专用标题 */
	private String shareTitleOnlyWx;
	/** 分享logo */
	private String shareLogo;
	/** 认证版本特权提示 */
	private String consultCompanyVersionTips;
	/** 认证版本电话 */
	private String callPhone;

	/**
	 * 认证企业按钮响应
	 */
	private final View.OnClickListener updateCompanyClickListener = new View.OnClickListener() {

		// Opens ConsultCompanyDialog with the tip text and phone number read in onCreate.
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			new ConsultCompanyDialog(getMainActivity()).setTips(consultCompanyVersionTips).setPhone(callPhone).show();
			NBSEventTraceEngine.onClickEventExit();
		}

	};

	@Override
	public void onShareWeixinFriend() {
		getThirdPartShareTools().shareProductToWechatSession("store", shareTitle,
				shareDesc, url,
				shareLogo);
	}

	@Override
	public void onShareWeixinMoments() {
		// Moments uses the separate title shareTitleOnlyWx and no description.
		getThirdPartShareTools()
				.shareProductStoreToWechatMoments("store", shareTitleOnlyWx, url, shareLogo);
	}

	@Override
	public void onShareQqFriend() {
		getThirdPartShareTools().shareProductStoreToQq("store", shareTitle,
				shareDesc, url,
				shareLogo, (com.tencent.tauth.IUiListener) null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean result = false;

		// Only ACTION_DOWN is handled here, so one press goes back one page; the matching
		// ACTION_UP is passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& webView.canGoBack()) {
			webView.goBack();

			// Checked after goBack: once the history is used up, the share layout is made visible
			// again.
			if (!webView.canGoBack()) {
				shareProductLayout.setVisibility(View.VISIBLE);
			}

			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;

	}

	@Override
	public void onShareQzone() {
		getThirdPartShareTools().shareProductStoreToQzone("store", shareTitle,
				shareDesc, url,
				shareLogo, (com.tencent.tauth.IUiListener) null);
	}


	@Override
	public void onShareWeibo() {
		// Weibo, like Moments, shares the title shareTitleOnlyWx with no description.
		getThirdPartShareTools().shareProductStoreToWeibo("store",
				shareTitleOnlyWx, url, shareLogo, (RequestListener) null);
	}

	@Override
	public void onShareLinkedin() {
		getThirdPartShareTools().shareProductStoreToLinkedIn("store",
				shareTitle, shareDesc,
				url, shareLogo, (ServiceCallback) null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareTitle = getIntent().getStringExtra("extra_share_title");
		shareDesc = getIntent().getStringExtra("extra_share_desc");
		shareTitleOnlyWx = getIntent().getStringExtra("extra_share_title_only_wx");
		shareLogo = getIntent().getStringExtra("extra_share_logo");
		consultCompanyVersionTips = getIntent().getStringExtra("extra_consult_company_version_tips");
		callPhone = getIntent().getStringExtra("extra_call_phone");

		// Null extras become empty strings, so the share calls and the dialog never receive null
		// from these fields.
		shareTitle = shareTitle == null ? "" : shareTitle;
		shareDesc = shareDesc == null ? "" : shareDesc;
		shareTitleOnlyWx = shareTitleOnlyWx == null ? "" : shareTitleOnlyWx;
		shareLogo = shareLogo == null ? "" : shareLogo;
		consultCompanyVersionTips = consultCompanyVersionTips == null ? "" : consultCompanyVersionTips;
		callPhone = callPhone == null ? "" : callPhone;
		
		// Certified companies skip this block, so their right navigation button keeps whatever
		// state the parent gave it.
		if (!getCurrentUser().mIsCompanyAuth ) {
			//认证企业按钮
			getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightIcon.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightText.setText(R.string.text_update_company);
			getNavigationBarHelper().rightText.setOnClickListener(updateCompanyClickListener);
			
			// Both side layouts get the same width, 100dp converted to pixels with the screen
			// density, which makes room for the text button on the right.
			int buttonWidth = DisplayUtil.dip2px(100.0F, getResources().getDisplayMetrics().density);

			ViewGroup.LayoutParams params = getNavigationBarHelper().leftLayout.getLayoutParams();
			params.width = buttonWidth;
			getNavigationBarHelper().leftLayout.setLayoutParams(params);

			params = getNavigationBarHelper().rightLayout.getLayoutParams();
			params.width = buttonWidth;
			getNavigationBarHelper().rightLayout.setLayoutParams(params);
		}
	}

}
