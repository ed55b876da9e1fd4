/*
 * Shows the current user's business card: avatar, name, company, job and a contact section whose
 * rows are hidden when their text is blank, plus six share icons and an Edit button. onCreate sets
 * the layout before the base onCreate and moves the navigation bar below a translucent status bar.
 * It then wires the listeners, draws the card from getCurrentUser(), and asks the app service for
 * fresh user data, whose callbacks redraw it. refreshUserInfo is the single redraw path, also run
 * when onEventMainThread receives a non-null IndustryChangedEvent.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 我的名片
 */
public class MeBusinessCardActivity extends AbstractBaseActivity {

	@ViewInject(R.id.user_avatar)
	private SimpleDraweeView avatarView;
	@ViewInject(R.id.text_user_name)
	private TextView userNameText;
	@ViewInject(R.id.text_company)
	private TextView companyText;
	@ViewInject(R.id.text_job)
	private TextView jobText;
	// 电话
	@ViewInject(R.id.ln_phone)
	private View phoneLayout;
	@ViewInject(R.id.text_phone)
	private TextView phoneText;
	// 邮箱
	@ViewInject(R.id.ln_email)
	private View emailLayout;
	@ViewInject(R.id.text_email)
	private TextView emailText;
	// 微信
	@ViewInject(R.id.ln_wechat)
	private View wechatLayout;
	@ViewInject(R.id.text_wechat)
	private TextView wechatText;
	// QQ
	@ViewInject(R.id.ln_qq)
	private View qqLayout;
	@ViewInject(R.id.text_qq)
	private TextView qqText;
	// 公司地址
	@ViewInject(R.id.ln_company_address)
	private View companyAddressLayout;
	@ViewInject(R.id.text_company_address)
	private TextView companyAddressText;
	// 联系信息
	@ViewInject(R.id.ln_contact_info)
	private View contactInfoLayout;

	// 分享到手机联系人
	@ViewInject(R.id.image_share_mobile_phone_contacts)
	private ImageView mobileContactsShareImage;

	// 分享到微信朋友
	@ViewInject(R.id.image_share_weixin_friend)
	private ImageView weixinFriendShareImage;

	// 分享到微信朋友圈
	@ViewInject(R.id.image_share_weixin_moments)
	private ImageView weixinMomentsShareImage;

	// 分享到QQ
	@ViewInject(R.id.image_share_qq_friend)
	private ImageView qqFriendShareImage;

	// 分享到QQ空间
	@ViewInject(R.id.image_share_qzone)
	private ImageView qzoneShareImage;

	// 分享到微博
	@ViewInject(R.id.image_share_weibo)
	private ImageView weiboShareImage;

	/**
	 * One listener serves all six share icons and dispatches on the clicked view's id, so a new
	 * share icon needs both a case here and a setOnClickListener call in setupNavigationBar.
	 */
	private final OnClickListener shareClickListener = new OnClickListener() {

		// Every share call receives this same source tag, so all shares from this screen are
		// reported as coming from the card.
		String source = "buscard";

		@Override
		public void onClick(View v) {
			// The enter and exit trace calls bracket the whole handler; keep any new branch inside
			// them and avoid early returns, or the exit call is skipped.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			// 分享到手机联系人
			case R.id.image_share_mobile_phone_contacts:
				// 分享到手机联系人
				getThirdPartShareTools().sendSms(source);
				break;
			// 分享到微信
			case R.id.image_share_weixin_friend:
				// 分享到微信
				getThirdPartShareTools().shareProfileCardToWechatSession(source);
				break;

			// 分享到微信朋友圈
			case R.id.image_share_weixin_moments:
				// 分享到微信朋友圈
				getThirdPartShareTools().shareProfileCardToWechatMoments(source);
				break;

			// 分享给QQ好友
			case R.id.image_share_qq_friend:
				// 分享给QQ好友
				getThirdPartShareTools().shareProfileCardToQq(source, null);
				break;

			// 分享到QQ空间
			case R.id.image_share_qzone:
				// 分享到QQ空间
				getThirdPartShareTools().shareProfileCardToQzone(source, null);
				break;
			// 分享到新浪微博
			case R.id.image_share_weibo:
				// 分享到新浪微博
				getThirdPartShareTools().shareProfileCardToWeibo(source, (RequestListener) null);
				break;
			// An id not listed does nothing but still reaches the trace exit below.
			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 编辑个人信息事件处理
	 */
	private final OnClickListener editClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			MeBusinessCardActivity.this.startActivity(new Intent(
					MeBusinessCardActivity.this,
					MePersonalInformationEditActivity.class));
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * The title is set before setup() is called, and the buttons are changed after it.
	 */
	private void setupNavigationBar() {
		// 标题
		getNavigationBarHelper().titleView.setText(R.string.text_my_business_card);

		// The left button is made INVISIBLE rather than GONE, so it keeps its space in the bar.
		// The right button becomes the Edit action that opens the information edit screen.
		getNavigationBarHelper().setup();
		// 设置左边按钮
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

		// 设置右边按钮
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		// 设置右边按钮文字
		getNavigationBarHelper().rightButton.setText(R.string.text_edit);
		// 注册右边按钮事件
		getNavigationBarHelper().rightButton.setOnClickListener(editClickListener);

		// 设置分享事件
		mobileContactsShareImage.setOnClickListener(shareClickListener);
		weixinFriendShareImage.setOnClickListener(shareClickListener);
		weixinMomentsShareImage.setOnClickListener(shareClickListener);
		qqFriendShareImage.setOnClickListener(shareClickListener);
		qzoneShareImage.setOnClickListener(shareClickListener);
		weiboShareImage.setOnClickListener(shareClickListener);

	}

	/**
	 * 刷新用户资料
	 */
	public void refreshUserInfo() {
		FrescoUtils.setImageUrl(avatarView, this.getCurrentUser().avatar);
		userNameText.setText(this.getCurrentUser().chineseName);
		companyText.setText(this.getCurrentUser().company);
		companyText.setVisibility(StringUtils.isNotEmpty(companyText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);
		jobText.setText(this.getCurrentUser().job);
		jobText.setVisibility(StringUtils.isNotEmpty(jobText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);

		// 获取用户手机号
		if (StringUtils.isNotEmpty(this.getCurrentUser().mobilePhone)) {
			phoneText.setText(this.getCurrentUser().mobilePhone); // 1st手机号码
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().homePhone)) {
			phoneText.setText(this.getCurrentUser().homePhone); // 2nd家庭号码
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().officePhone)) {
			phoneText.setText(this.getCurrentUser().officePhone); // 3rd办公号码
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().faxPhone)) {
			phoneText.setText(this.getCurrentUser().faxPhone); // 4th传真
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().otherPhone1st)) {
			phoneText.setText(this.getCurrentUser().otherPhone1st); // 5th其他电话1
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().otherPhone2nd)) {
			phoneText.setText(this.getCurrentUser().otherPhone2nd); // 6th其他电话2
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().otherPhone3rd)) {
			phoneText.setText(this.getCurrentUser().otherPhone3rd); // 7th其他电话3
		} else {
			// The text is cleared when no phone is set, so a number from an earlier refresh does
			// not stay on screen and the row below is hidden.
			phoneText.setText("");
		}

		phoneLayout.setVisibility(StringUtils.isNotEmpty(phoneText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);

		// 获取用户邮箱
		if (StringUtils.isNotEmpty(this.getCurrentUser().emailAddress)) {
			emailText.setText(this.getCurrentUser().emailAddress); // 1st电子邮件
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().email2nd)) {
			emailText.setText(this.getCurrentUser().email2nd); // 2nd电子邮件
		} else if (StringUtils.isNotEmpty(this.getCurrentUser().email3rd)) {
			emailText.setText(this.getCurrentUser().email3rd); // 3rd电子邮件
		} else {
			emailText.setText("");
		}
		emailLayout.setVisibility(StringUtils.isNotEmpty(emailText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);

		// WeChat, QQ and company address each show one field directly, with no fallback.
		wechatText.setText(this.getCurrentUser().weChat);
		wechatLayout.setVisibility(StringUtils.isNotEmpty(wechatText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);

		qqText.setText(this.getCurrentUser().imQq);
		qqLayout.setVisibility(StringUtils.isNotEmpty(qqText.getText()
				.toString().trim()) ? View.VISIBLE : View.GONE);

		companyAddressText.setText(this.getCurrentUser().companyAddress);
		companyAddressLayout
				.setVisibility(StringUtils.isNotEmpty(companyAddressText
						.getText().toString().trim()) ? View.VISIBLE : View.GONE);

		// The whole contact section is hidden only when all five rows are GONE. If any one of them
		// has text, the section stays visible.
		if (phoneLayout.getVisibility() == View.GONE
				&& emailLayout.getVisibility() == View.GONE
				&& wechatLayout.getVisibility() == View.GONE
				&& qqLayout.getVisibility() == View.GONE
				&& companyAddressLayout.getVisibility() == View.GONE) {
			contactInfoLayout.setVisibility(View.GONE);
		} else {
			contactInfoLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The request's result is not read here. Both callbacks simply redraw from getCurrentUser(),
	 * so they depend on whatever that returns once the response has been handled.
	 */
	public void requestUserInfo() {
		// 请求账户信息
		this.getAppService().requestCurrentUserInfo(new JsonCallback() {

			public void handleResult(final JSONObject responseResult,
										final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// This calls JsonCallback's onFinish, not the override below, so it does not loop
				// back into handleResult.
				super.onFinish(responseResult, responseInfo);

				refreshUserInfo();
			}

			@Override
			public void onComplete() {
				// onComplete also redraws, so a request that reaches both onFinish and onComplete
				// redraws the card twice.
				super.onComplete();

				refreshUserInfo();
			}

			@Override
			public void onFinish(final Object result,
								 final ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				// The result is cast to JSONObject. A result of another type throws
				// ClassCastException here, and refreshUserInfo is not reached on this path.
				handleResult((JSONObject) result, responseInfo);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status bar flag is set before the layout is inflated, and the status-bar
		// margin below is applied only under the same API 21 check.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_me_bus_card);
		super.onCreate(savedInstanceState);

		// 导航栏下移状态栏的高度
		if (Build.VERSION.SDK_INT >= 21) {
			// The status bar height is looked up by its system dimension name. If that name is not
			// found, statusBarHeight stays -1 and becomes the top margin.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int statusBarHeight = -1;
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			// The existing layout params are changed in place. Because this happens in onCreate,
			// before the first layout pass, the new margin is used without a separate layout
			// request.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getNavigationBarHelper().navigationBarLayout.getLayoutParams();
			mlp.topMargin = statusBarHeight;
		}

		setupNavigationBar();

		// The cached user is drawn first so the card is filled in at once. requestUserInfo then
		// fetches fresh data, and its callbacks redraw the card.
		refreshUserInfo();

		requestUserInfo();
	}

	public void onEventMainThread(final IndustryChangedEvent event) {
		// A null event is ignored. Any other event triggers a full redraw from getCurrentUser().
		if (event != null) {
			refreshUserInfo();
		}
	}
}
