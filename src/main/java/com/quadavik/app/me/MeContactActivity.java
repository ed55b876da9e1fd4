/*
 * Shows and edits the signed-in user's contact details and binds QQ, WeChat, Sina Weibo and
 * LinkedIn accounts to that user. onCreate captures the current user and sets up the navigation
 * bar. Each onResume calls refreshContactInfo, which fills the rows from the user object and
 * rebuilds the list of unfilled items, and then handles any WeChat authorization code that is
 * waiting. Tapping a row opens EditPersonalInfomationActivity with an integer edit type, a title
 * and the current text. Each bind flow runs the provider's login, keeps the token in a static
 * connect holder, asks the app service to bind the returned id, and reports the server's back code
 * through toasts and icons on the UI thread.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.event.ShareEvent;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeContactActivity extends AbstractBaseActivity {

	@ViewInject(R.id.img_wechat)
	private ImageView imgWechat;
	@ViewInject(R.id.text_me_weibo)
	private TextView textWeibo;
	@ViewInject(R.id.img_weibo)
	private ImageView imgWeibo;
	@ViewInject(R.id.text_me_linkedin)
	private TextView textLinkedin;
	@ViewInject(R.id.img_linkedin)
	private ImageView imgLinkedin;
	/**
	 * Captured once in onCreate. refreshContactInfo and the edit handlers read from it, and the
	 * Weibo flow writes sinaWeiboId into it before binding. The QQ and WeChat paths write through
	 * getCurrentUser() instead.
	 */
	private User user;

	/**
	 * The QQ number as it was typed when the bind started. The login answer arrives later in a
	 * callback, so the number is held here until bindTencentQq or updateImQq copies it into the
	 * user's imQq.
	 */
	private String pendingQq;

	@ViewInject(R.id.head_add_contact)
	private LinearLayout layoutAddContact;
	@ViewInject(R.id.text_me_moblie_phone)
	private TextView textMobile;
	@ViewInject(R.id.text_me_is_register_moblie_phone)
	private TextView textMobileRegistered;
	@ViewInject(R.id.ln_me_home_phone)
	private LinearLayout lnHomePhone;
	@ViewInject(R.id.text_me_home_phone)
	private TextView textHomePhone;
	@ViewInject(R.id.ln_me_office_phone)
	private LinearLayout lnOfficePhone;
	@ViewInject(R.id.text_me_office_phone)
	private TextView textOfficePhone;
	@ViewInject(R.id.ln_me_office_fax)
	private LinearLayout lnOfficeFax;
	@ViewInject(R.id.text_me_office_fax)
	private TextView textOfficeFax;
	@ViewInject(R.id.ln_me_other_phone_1)
	private LinearLayout lnOtherPhone1;
	@ViewInject(R.id.text_me_other_phone_1)
	private TextView textOtherPhone1;
	@ViewInject(R.id.ln_me_other_phone_2)
	private LinearLayout lnOtherPhone2;
	@ViewInject(R.id.text_me_other_phone_2)
	private TextView textOtherPhone2;
	@ViewInject(R.id.ln_me_other_phone_3)
	private LinearLayout lnOtherPhone3;
	@ViewInject(R.id.text_me_other_phone_3)
	private TextView textOtherPhone3;
	@ViewInject(R.id.text_me_email_1)
	private TextView textEmail1;
	@ViewInject(R.id.text_me_is_register_email)
	private TextView textEmailRegistered;

	@ViewInject(R.id.ln_me_email_2)
	private LinearLayout lnEmail2;
	@ViewInject(R.id.text_me_email_2)
	private TextView textEmail2;
	@ViewInject(R.id.ln_me_email_3)
	private LinearLayout lnEmail3;
	@ViewInject(R.id.text_me_email_3)
	private TextView textEmail3;
	@ViewInject(R.id.text_me_qq)
	private TextView textQq;
	@ViewInject(R.id.img_qq)
	private ImageView imgQq;
	@ViewInject(R.id.text_me_wechat)
	private TextView textWechat;

	// 未填写的联系方式
	private ArrayList<String> missingItems = new ArrayList<String>();

	// 添加常用电话号码
	private final View.OnClickListener phoneAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Wired to the text entry on the right of the navigation bar in setupNavigationBar.
			Intent intent = new Intent(getMainActivity(),
					MeEditorMyPhoneActivity.class);
			startActivity(intent);
		}
	};

	// QQ登录并绑定
	private final View.OnClickListener qqBindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Read before login starts, because the text view could change while the QQ login
			// screen is up.
			pendingQq = textQq.getText().toString().trim();
			getActivityHelper().showLoadingProgressDialog(R.string.text_loading);
			// Comma-separated permissions requested from the QQ login.
			String scope = "get_user_info,get_simple_userinfo,add_share,"
					+ "add_topic,add_one_blog,list_album,upload_pic,list_photo,"
					+ "add_album,check_page_fans";
			fixCodeLoginTencent(getMainActivity(), scope,
					new IUiListener() {

						@Override
						public void onCancel() {
							getActivityHelper().dismissLoadingProgressDialog();
						}

						@Override
						public void onComplete(Object o) {
							getActivityHelper().dismissLoadingProgressDialog();
							try {
								JSONObject tencentInfo = new JSONObject(
										o.toString());
								// Token, open id and expiry go into TencentQQConnect's static
								// fields and are committed for this uid before bindTencentQq runs,
								// because that method reads mOpenId from there. If a key is
								// missing, the JSON getter throws, the exception is only logged,
								// and no bind is attempted.
								TencentQQConnect.mAccessToken = tencentInfo
										.getString("access_token");
								TencentQQConnect.mOpenId = tencentInfo
										.getString("openid");
								TencentQQConnect.setExpiresIn(tencentInfo
										.getString("expires_in"));
								TencentQQConnect.commit(getMainActivity(),
										getCurrentUser().uid);
								bindTencentQq();
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}

						@Override
						public void onError(UiError tencentUiError) {
							Toast.makeText(getMainActivity(),
									tencentUiError.errorMessage, Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	};

	private final View.OnClickListener wechatBindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startWeChatLogin();
		}
	};

	private void showWeChatBound() {
		// Posted to mHandler so it can be called from a service callback as well as the UI thread.
		// Only the icon changes; the WeChat text is left as it is.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				imgWechat.setImageResource(R.drawable.icon_me_wechat_bind);
			}
		});
	}

	// 微信登录
	private final void startWeChatLogin() {
		IWXAPI weiXinAPI = WeiXin.getInstance(getMainActivity()).iwxapi;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The same string is sent as the request state and stored in
		// WeiXin.StateConstant.BIND_STATE, for example bind_state_ followed by the current
		// milliseconds. Each tap replaces it.
		req.state = WeiXin.StateConstant.BIND_STATE = "bind_state_"
				+ System.currentTimeMillis();
		// When sendReq returns false, the toast reports it as the app not being installed. The
		// auth code itself comes back later through WXEntryActivity.authCode, which
		// handleWeChatCallback reads on onResume.
		boolean isSuccessed = weiXinAPI.sendReq(req);
		if (!isSuccessed) {
			Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT)
					.show();
		}
		LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + isSuccessed);
	}

	final View.OnClickListener weiboBindClickListener = new View.OnClickListener() {

		void startWeiboLogin() {
			mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(getMainActivity(),
					getWeiboAuth());
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException weiboException) {
					Toast.makeText(getMainActivity(),
							R.string.error_sina_weibo_login_fail_please_try_again,
							Toast.LENGTH_SHORT).show();
					LogUtils.printStackTrace(weiboException);
				}

				@Override
				public void onComplete(Bundle values) {
					// A missing key becomes a null token, a null expiry or a uid of 0. The static
					// WeiboConnect fields are still overwritten with these values, but without a
					// non-empty token and a positive uid nothing is kept and no bind is sent.
					String token = values.containsKey("access_token") ? values
							.getString("access_token") : null;
					String expires_in = values.containsKey("expires_in") ? values
							.getString("expires_in") : null;
					long uid = Long.valueOf(values.containsKey("uid") ? values
							.getString("uid") : "0");
					WeiboConnect.mAccessToken = token;
					WeiboConnect.mWeiboUid = uid;
					WeiboConnect.setExpiresIn(expires_in);
					if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)
							&& uid > 0) {
						WeiboConnect.keepAccessToken(getApplicationContext(),
								getCurrentUser().uid);
						// Only a Weibo id that differs from the stored one is sent to the server.
						// sinaWeiboId is set first, so weiboBindCallback.onStart sees a positive
						// id and treats the call as a bind. The same id only refreshes the rows,
						// shows success and shares.
						if (user.sinaWeiboId != uid) {
							user.sinaWeiboId = uid;
							getAppService().bindSinaWeiboId(
									user.sinaWeiboId, weiboBindCallback);
						} else {
							refreshContactInfo();
							Toast.makeText(getMainActivity(),
									R.string.text_bind_successful,
									Toast.LENGTH_SHORT).show();
							getActivityHelper().share("user",
									"sina");
						}
						// Runs in both branches, right after the token and the user object are
						// updated and before the server has answered any bind request.
						getActivityHelper().saveUserSession((Runnable) null);
					}
				}

				@Override
				public void onCancel() {
				}

			});
		}

		void shareToWeibo() {
			getActivityHelper().share("user", "sina");
		}

		@Override
		public void onClick(View v) {
			// A Weibo id of zero or less counts as unbound, so login starts at once instead of the
			// rebind/share menu.
			if (user.sinaWeiboId <= 0) {
				startWeiboLogin();
			} else {
				new AlertDialog.Builder(getMainActivity())
						.setTitle(R.string.text_sinaweibo)
						.setItems(
								new String[] {
										getString(R.string.text_take_rebind),
										getString(R.string.text_share_to_sina_weibo),
										getString(R.string.text_cancel) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Indexes follow the item array above: 0 rebinds, 1 shares
										// and 2 closes the dialog.
										switch (which) {
										case 0:
											startWeiboLogin();
											break;
										case 1:
											shareToWeibo();
											break;
										case 2:
											dialog.dismiss();
											break;
										}
									}
								}).show();
			}
		}

	};

	/**
	 * One shared instance serves every Weibo bind request. isBinding and resultCode are fields
	 * written in onStart and handleResponse, then read later by resultRunnable on the UI thread.
	 */
	final ServiceCallback<JSONObject> weiboBindCallback = new JsonCallback() {
		private boolean isBinding;
		private int resultCode;
		private Runnable resultRunnable = new Runnable() {

			@Override
			public void run() {
				// back 1 means success. In the bind case, -2 picks the already-bound message. Any
				// other value, including the -1 default when Result or back is missing, gives the
				// generic failure message.
				if (resultCode == 1) {
					refreshContactInfo();
					Toast.makeText(getMainActivity(),
							isBinding ? R.string.text_bind_successful
									: R.string.text_un_bind_successful,
							Toast.LENGTH_SHORT).show();
					if (isBinding) {
						getActivityHelper().share("user",
								"sina");
					}
				} else {
					Toast.makeText(
							getMainActivity(),
							isBinding ? (resultCode == -2 ? R.string.error_weibo_account_is_binded
									: R.string.text_bind_failure)
									: R.string.text_un_bind_failure,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);
		}

		public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			// The dialog shown in onStart is closed before the result is read. A missing Result
			// falls back to the empty object, so back reads as -1.
			getActivityHelper().dismissLoadingProgressDialog();
			JSONObject resultJson = JSONUtils.getJSONObject(
					jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			resultCode = JSONUtils.getInt(resultJson, "back", -1);
			runOnUiThread(resultRunnable);
		}

		@Override
		public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			handleResponse((JSONObject) o, responseInfo);
		}

		@Override
		public void onStart() {
			// The mode is decided from user.sinaWeiboId at start. The Weibo login sets that id
			// above zero before calling bind, so on that path isBinding is true and the binding
			// message is shown.
			isBinding = user.sinaWeiboId > 0;
			if (isBinding) {
				getActivityHelper().showLoadingProgressDialog(R.string.text_binding_sinaweibo);
			} else {
				getActivityHelper().showLoadingProgressDialog(R.string.text_un_binding_sinaweibo);
			}
		}
	};

	private final View.OnClickListener linkedInBindClickListener = new View.OnClickListener() {

		void startLinkedInLogin() {
			LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
		}

		void shareToLinkedIn() {
			// Sharing goes ahead only while the stored LinkedIn token for this uid is valid.
			// Otherwise choosing share does nothing.
			if (LinkedInConnect.isTokenValidate(getMainActivity(), getCurrentUser().uid)) {
				getThirdPartShareTools().shareBizbookToLinkedIn(
						"mebasicinfo", "srmt", "lin");
			}
		}

		@Override
		public void onClick(View v) {
			// An empty linkedInId on the current user counts as unbound and starts login directly.
			// Otherwise an action sheet offers rebind or share.
			if (StringUtils.isEmpty(getCurrentUser().linkedInId)) {
				startLinkedInLogin();
			} else {
				String[] items = new String[] {
						getString(R.string.text_take_rebind),
						getString(R.string.text_share_to_linkedin) };
				ActionSheetDialog actionSheetDialog = new ActionSheetDialog(
						getMainActivity());
				actionSheetDialog.setTitle(R.string.text_linkedin);
				actionSheetDialog.setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int position) {
								// Position 0 rebinds and position 1 shares, matching the order of
								// the two items built above.
								switch (position) {
								case 0:
									startLinkedInLogin();
									break;
								case 1:
									shareToLinkedIn();
									break;
								case 2:
									dialog.dismiss();
									break;
								}
							}
						});
				actionSheetDialog.show();
			}
		}

	};

	/**
	 * 配置导航栏
	 * */
	public void setupNavigationBar() {
		// Sets the title, pads it by dp amounts converted with the screen density, widens the
		// right button area to 80 dp, and replaces its image with a text entry that opens the
		// common phone screen.
		getNavigationBarHelper().titleTextView.setText(R.string.text_contact_information);
		getNavigationBarHelper().titleTextView.setPadding(DisplayUtil.dip2px(35, getResources()
				.getDisplayMetrics().density), DisplayUtil.dip2px(1,
				getResources().getDisplayMetrics().density),
				DisplayUtil.dip2px(5, getResources().getDisplayMetrics().density), 0);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().rightButtonLayout
				.getLayoutParams();
		layoutParams.width = DisplayUtil.dip2px(80, getResources()
				.getDisplayMetrics().density);
		getNavigationBarHelper().rightButtonLayout.setLayoutParams(layoutParams);
		getNavigationBarHelper().rightImageView.setVisibility(View.GONE);
		// 显示“常用手机号”入口
		getNavigationBarHelper().rightTextView.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextView.setText(R.string.text_common_use_phone);
		getNavigationBarHelper().rightTextView.setOnClickListener(phoneAddClickListener);
	}
	
	/**
	 * 刷新联系方式
	 * */
	public void refreshContactInfo() {
		// Cleared on every refresh so labels don't pile up across repeated onResume calls. The
		// add-contact panel depends on the list being empty at this point.
		missingItems.clear();
		// 显示常用手机
		textMobile.setText(user.mobilePhone);
		// The mobile row is marked as the registration account when it equals user.account.
		// Otherwise bit 3 of authCode marks it as bound. With authCode 9 (binary 1001), 9 >> 3 is
		// 1 and 1 % 2 is 1, so it shows as bound. With 4, 4 >> 3 is 0, so the marker is hidden.
		// For a negative authCode, % 2 can give -1, so the bound branch is not taken.
		if (user.account != null && user.account.equals(user.mobilePhone)) {
			textMobileRegistered.setHint("(注册账号)");
			textMobileRegistered.setVisibility(View.VISIBLE);
		} else if ((user.authCode >> 3) % 2 == 1) {
			textMobileRegistered.setHint("(已绑定)");
			textMobileRegistered.setVisibility(View.VISIBLE);
		} else {
			textMobileRegistered.setVisibility(View.GONE);
		}
		// 显示家庭座机
		if (StringUtils.isNotEmpty(user.homePhone)) {
			textHomePhone.setText(user.homePhone);
			lnHomePhone.setVisibility(View.VISIBLE);
		} else {
			lnHomePhone.setVisibility(View.GONE);
			// An empty field hides its row and adds its label to missingItems.
			// mLnMeAddContactOnClick matches on these exact strings, so both places must use the
			// same string resources.
			missingItems
					.add(getString(R.string.text_me_activity_profile_info8));
		}
		// 显示公司座机
		if (StringUtils.isNotEmpty(user.officePhone)) {
			textOfficePhone.setText(user.officePhone);
			lnOfficePhone.setVisibility(View.VISIBLE);
		} else {
			lnOfficePhone.setVisibility(View.GONE);
			missingItems.add(getString(R.string.text_profile_office_phone));
		}
		// 显示公司传真
		if (StringUtils.isNotEmpty(user.faxPhone)) {
			textOfficeFax.setText(user.faxPhone);
			lnOfficeFax.setVisibility(View.VISIBLE);
		} else {
			lnOfficeFax.setVisibility(View.GONE);
			missingItems.add(getString(R.string.text_profile_office_fax));
		}
		// 显示其它电话1
		if (StringUtils.isNotEmpty(user.otherPhone1st)) {
			textOtherPhone1.setText(user.otherPhone1st);
			lnOtherPhone1.setVisibility(View.VISIBLE);
		} else {
			lnOtherPhone1.setVisibility(View.GONE);
		}
		// 显示其它电话2
		if (StringUtils.isNotEmpty(user.otherPhone2nd)) {
			textOtherPhone2.setText(user.otherPhone2nd);
			lnOtherPhone2.setVisibility(View.VISIBLE);
		} else {
			lnOtherPhone2.setVisibility(View.GONE);
		}
		// 显示其它电话3
		if (StringUtils.isNotEmpty(user.otherPhone3rd)) {
			textOtherPhone3.setText(user.otherPhone3rd);
			lnOtherPhone3.setVisibility(View.VISIBLE);
		} else {
			lnOtherPhone3.setVisibility(View.GONE);
		}
		// The three other phones count as a single missing item, added only when all three are
		// empty.
		if (StringUtils.isEmpty(user.otherPhone1st)
				&& StringUtils.isEmpty(user.otherPhone2nd)
				&& StringUtils.isEmpty(user.otherPhone3rd)) {
			missingItems.add(getString(R.string.text_profile_other_phone));
		}

		textEmail1.setText(user.emailAddress);
		// The same rule as for the mobile, but on bit 0 of authCode. With authCode 9, 9 >> 0 is 9
		// and 9 % 2 is 1, so the first email shows as bound.
		if (user.account != null && user.account.equals(user.emailAddress)) {
			textEmailRegistered.setHint("(注册账号)");
			textEmailRegistered.setVisibility(View.VISIBLE);
		} else if ((user.authCode >> 0) % 2 == 1) {
			textEmailRegistered.setHint("(已绑定)");
			textEmailRegistered.setVisibility(View.VISIBLE);
		} else {
			textEmailRegistered.setVisibility(View.GONE);
		}
		// Unlike the other phones, email is listed as missing while any one of the three slots is
		// empty.
		if (StringUtils.isEmpty(user.emailAddress)
				|| StringUtils.isEmpty(user.email2nd)
				|| StringUtils.isEmpty(user.email3rd)) {
			missingItems.add(getString(R.string.text_email));
		}
		if (StringUtils.isNotEmpty(user.email2nd)) {
			textEmail2.setText(user.email2nd);
			lnEmail2.setVisibility(View.VISIBLE);
		} else {
			lnEmail2.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(user.email3rd)) {
			textEmail3.setText(user.email3rd);
			lnEmail3.setVisibility(View.VISIBLE);
		} else {
			lnEmail3.setVisibility(View.GONE);
		}
		textQq.setText(user.imQq);
		// The bound state of QQ and WeChat comes from the stored open ids, not from the typed
		// numbers shown beside the icons.
		imgQq.setImageResource(StringUtils.isNotEmpty(user.qqOpenId) ? R.drawable.icon_me_qq_bind
				: R.drawable.icon_me_qq_unbind);
		textWechat.setText(user.weChat);
		imgWechat
				.setImageResource(StringUtils.isNotEmpty(user.weChatOpenId) ? R.drawable.icon_me_wechat_bind
						: R.drawable.icon_me_wechat_unbind);
		// Sina微博
		if (user.sinaWeiboId > 0) {
			textWeibo.setHint(getString(R.string.text_binded));
		} else {
			textWeibo.setHint(getString(R.string.text_unbind));
		}
		imgWeibo
				.setImageResource(user.sinaWeiboId > 0 ? R.drawable.icon_me_weibo_bind
						: R.drawable.icon_me_weibo_unbind);

		// LinkedIn
		if (StringUtils.isNotEmpty(user.linkedInId)) {
			textLinkedin.setHint(getString(R.string.text_binded));
		} else {
			textLinkedin.setHint(getString(R.string.text_unbind));
		}
		imgLinkedin
				.setImageResource(StringUtils.isNotEmpty(user.linkedInId) ? R.drawable.icon_me_linkedin_bind
						: R.drawable.icon_me_linkedin_unbind);

		// 有未填写项时显示添加入口
		layoutAddContact.setVisibility(missingItems.size() == 0 ? View.GONE
				: View.VISIBLE);
		// Cancel always ends the list, so after a refresh missingItems holds at least one entry.
		// The dialog treats any label it doesn't match as cancel.
		missingItems.add(getString(R.string.text_cancel));
	}

	/**
	 * Runs after QQ login has filled TencentQQConnect.mOpenId. If that id already equals the
	 * user's qqOpenId, no request is sent and the flow goes straight to updateImQq. Otherwise the
	 * server binds the id, and only back 1 stores it and continues.
	 */
	void bindTencentQq() {
		// On the bind path this dialog is closed in handleResponse. When the ids match, it stays
		// up until showShareDialog closes it.
		getActivityHelper().showLoadingProgressDialog(R.string.text_binding_tencent_qq);
		if (TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)) {
			getCurrentUser().imQq = pendingQq;
			getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
			updateImQq();
		} else {
			getAppService().bindQqOpenId(
					TencentQQConnect.mOpenId,
					new JsonCallback() {

						// Starts at -1 and is overwritten in handleResponse before failureRunnable
						// can run, so -2 there picks the already-bound message.
						int resultCode = -1;
						final Runnable successRunnable = new Runnable() {

							@Override
							public void run() {
								imgQq.setImageResource(R.drawable.icon_me_qq_bind);
								Toast.makeText(getMainActivity(),
										R.string.text_bind_successful,
										Toast.LENGTH_SHORT).show();
							}
						};
						final Runnable failureRunnable = new Runnable() {

							@Override
							public void run() {
								String text = resultCode == -2 ? getString(R.string.error_qq_account_is_binded)
										: getString(R.string.text_bind_failure);
								Toast.makeText(getMainActivity(), text,
										Toast.LENGTH_SHORT).show();
							}
						};

						public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo)
								throws Exception {
							getActivityHelper().dismissLoadingProgressDialog();
							JSONObject resultJson = JSONUtils.getJSONObject(
									jsonObject, "Result",
									JSONUtils.EMPTY_JSONOBJECT);
							resultCode = JSONUtils.getInt(resultJson, "back", -1);
							if (resultCode == 1) {
								// qqOpenId is stored before the toast and before the refresh, so
								// the next refreshContactInfo shows the bound icon. The toast runs
								// on the UI thread while updateImQq starts the user refresh.
								getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
								runOnUiThread(successRunnable);
								updateImQq();
							} else {
								runOnUiThread(failureRunnable);
							}
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleException(e);
						}

						@Override
						public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo)
								throws Exception {
							handleResponse((JSONObject) o, responseInfo);
						}
					});
		}
	}

	void updateImQq() {
		// Refreshes the user from the service. Inside the response it writes pendingQq into imQq,
		// after the refreshed data has arrived, and then shows the share prompt after 150 ms
		// through mHandler.
		getAppService().refreshUserInfo(false,
				new JsonCallback() {

					final Runnable showShareRunnable = new Runnable() {

						@Override
						public void run() {
							showShareDialog();
						}
					};

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleException(e);
					}

					public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo)
							throws Exception {
						getCurrentUser().imQq = pendingQq;
						mHandler.postDelayed(showShareRunnable, 150);
					}

					@Override
					public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo)
							throws Exception {
						handleResponse((JSONObject) o, responseInfo);
					}
				});
	}

	void showShareDialog() {
		// Closes the loading dialog left from the QQ bind, then asks whether to share the app.
		// Share logs an analytics event and shares the profile to Qzone. The dialog is built as
		// not cancelable, so only its buttons close it.
		getActivityHelper().dismissLoadingProgressDialog();
		new MessageDialogBuilder(getMainActivity())
				.setMessage(R.string.text_share_this_app)
				.setPositiveButton(R.string.text_share,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								AnalyticsTracker.onEvent(
										getMainActivity(), "ShareBizbook",
										"分享神行汇到QQ");
								getThirdPartShareTools().shareProfileToQzone(
										"mebasicinfo", new IUiListener() {
											// Every Qzone outcome only posts this empty runnable
											// after 150 ms, so the share result changes nothing on
											// this screen.
											final Runnable emptyRunnable = new Runnable() {

												@Override
												public void run() {
												}
											};

											@Override
											public void onCancel() {
												mHandler.postDelayed(emptyRunnable, 150);
											}

											@Override
											public void onComplete(Object arg0) {

												mHandler.postDelayed(emptyRunnable, 150);
											}

											@Override
											public void onError(UiError arg0) {
												mHandler.postDelayed(emptyRunnable, 150);
											}
										});
							}
						})
				.setNegativeButton(R.string.text_cancel,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
	}

	public void handleWeChatCallback() {
		// Does nothing without a code. The code is cleared from WXEntryActivity.authCode before
		// the token exchange, so a later onResume won't exchange the same code twice.
		if (StringUtils.isNotEmpty(WXEntryActivity.authCode)) {
			String code = WXEntryActivity.authCode;
			WXEntryActivity.authCode = null;

			WeiXin weiXin = WeiXin
					.getInstance(this);
			weiXin.doGetAccessToken(code, new JsonCallback() {

				public void handleResponse(JSONObject jsonObject, final ServiceCallback.ResponseInfo responseInfo)
						throws Exception {
					// A missing openid becomes an empty string. An open id equal to the one
					// already stored only updates the icon. Any other value, including an empty
					// one, goes to bindWeChatOpenId.
					final String openId = JSONUtils.getString(jsonObject,
							"openid", "").trim();
					if (StringUtils.isNotEmpty(openId)
							&& openId.equals(getCurrentUser().weChatOpenId)) {
						showWeChatBound();
					} else {
						getActivityHelper().showLoadingProgressDialog(R.string.text_binding_wechat);
						getAppService().bindWeChatOpenId(openId,
								new JsonCallback() {

									@Override
									public void onError(Exception e) {
										getActivityHelper().handleException(e);
									}

									public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo)
											throws Exception {
										getActivityHelper().dismissLoadingProgressDialog();
										JSONObject resultJson = JSONUtils
												.getJSONObject(jsonObject,
														"Result",
														JSONUtils.EMPTY_JSONOBJECT);
										final int code = JSONUtils.getInt(
												resultJson, "back", -1);
										// The result is shown through mHandler on the UI thread.
										// Only back 1 stores the new open id on the user and swaps
										// the icon; any other value, including the -1 default,
										// shows the failure toast.
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												String result = code == 1 ? getString(R.string.text_bind_successful)
														: getString(R.string.text_bind_failure);
												Toast.makeText(
														getMainActivity(),
														result,
														Toast.LENGTH_SHORT)
														.show();
												if (code == 1) {
													getCurrentUser().weChatOpenId = openId;
													showWeChatBound();
												}
											}
										});
									}

									@Override
									public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo)
											throws Exception {
										handleResponse((JSONObject) o, responseInfo);
									}
								});
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo)
						throws Exception {
					handleResponse((JSONObject) o, responseInfo);
				}
			});
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		return this;
	}

	/**
	 * 绑定QQ
	 */
	@OnClick(R.id.img_qq)
	public void mImgBindQQOnClick(View v) {
		// Forwards to the shared listener. The listener ignores its view, so null is passed; the
		// other icon handlers below do the same.
		qqBindClickListener.onClick(null);
	}

	/**
	 * 绑定领英
	 */
	@OnClick(R.id.img_linkedin)
	public void mImgLinkedInOnClick(View v) {
		linkedInBindClickListener.onClick(null);
	}

	/**
	 * 绑定微信
	 */
	@OnClick(R.id.img_wechat)
	public void mImgWechatOnClick(View v) {
		wechatBindClickListener.onClick(null);
	}

	/**
	 * 绑定新浪微博号
	 */
	@OnClick(R.id.img_weibo)
	public void mImgWeiboOnClick(View v) {
		weiboBindClickListener.onClick(null);
	}

	/**
	 * 未填写的联系方式选项列表
	 */
	@OnClick(R.id.ln_me_add_contact)
	public void mLnMeAddContactOnClick(View v) {
		// The items are the labels from the last refreshContactInfo, ending with cancel, and which
		// indexes into that snapshot.
		final String [] items = missingItems.toArray(new String[missingItems
				.size()]);
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String info = items[which];
						// Labels are compared with the same resources refreshContactInfo used.
						// Each maps to an edit type: 7 for the home phone, 8 for the office phone,
						// 9 for the fax and 10 for the first other phone.
						if (getString(R.string.text_me_activity_profile_info8)
								.equals(info)) {
							Intent intent = new Intent(getMainActivity(),
									EditPersonalInfomationActivity.class);
							intent.putExtra("extra_edit_type", 7);
							intent.putExtra("extra_edit_title", info);
							startActivity(intent);
						} else if (getString(
								R.string.text_profile_office_phone)
								.equals(info)) {
							Intent intent = new Intent(getMainActivity(),
									EditPersonalInfomationActivity.class);
							intent.putExtra("extra_edit_type", 8);
							intent.putExtra("extra_edit_title", info);
							startActivity(intent);
						} else if (getString(
								R.string.text_profile_office_fax).equals(info)) {
							Intent intent = new Intent(getMainActivity(),
									EditPersonalInfomationActivity.class);
							intent.putExtra("extra_edit_type", 9);
							intent.putExtra("extra_edit_title", info);
							startActivity(intent);
						} else if (getString(
								R.string.text_profile_other_phone)
								.equals(info)) {
							Intent intent = new Intent(getMainActivity(),
									EditPersonalInfomationActivity.class);
							intent.putExtra("extra_edit_type", 10);
							intent.putExtra("extra_edit_title", info);
							startActivity(intent);
						} else if (getString(R.string.text_email).equals(info)) {
							Intent intent = new Intent(getMainActivity(),
									EditPersonalInfomationActivity.class);
							// Email opens the first empty slot, checked in order, as type 13, 14
							// or 15, the same types the email rows use.
							if (StringUtils.isEmpty(user.emailAddress)) {
								intent.putExtra("extra_edit_type", 13);
							} else if (StringUtils.isEmpty(user.email2nd)) {
								intent.putExtra("extra_edit_type", 14);
							} else if (StringUtils.isEmpty(user.email3rd)) {
								intent.putExtra("extra_edit_type", 15);
							}

							intent.putExtra("extra_edit_title", info);
							startActivity(intent);
						} else {// 取消
							dialog.dismiss();
							return;
						}
					}
				}).show();
	}

	/**
	 * 编辑电子邮箱号码
	 */
	@OnClick(R.id.ln_me_email_1)
	public void mLnMeEmail1OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		// The first email opens as type 18 when it is the registration account. When bit 0 of
		// authCode is set it counts as bound, and only a toast is shown. Otherwise it opens as
		// type 13.
		if (user.account != null && user.account.equals(user.emailAddress)) {
			intent.putExtra("extra_edit_type", 18);
		} else if ((user.authCode >> 0) % 2 == 1) {
			getActivityHelper().showToast("该账号已绑定");
			return;
		} else {
			intent.putExtra("extra_edit_type", 13);
		}
		intent.putExtra("extra_edit_title",
				getString(R.string.text_email));
		intent.putExtra("extar_edit_info",
				textEmail1.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑电子邮箱号码
	 */
	@OnClick(R.id.ln_me_email_2)
	public void mLnMeEmail2OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 14);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_email));
		intent.putExtra("extar_edit_info",
				textEmail2.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑电子邮箱号码
	 */
	@OnClick(R.id.ln_me_email_3)
	public void mLnMeEmail3OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 15);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_email));
		intent.putExtra("extar_edit_info",
				textEmail3.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑我的家庭座机
	 */
	@OnClick(R.id.ln_me_home_phone)
	public void mLnMeHomePhoneOnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		// Type 7 matches the type the add-contact dialog sends for the home phone, so both entries
		// lead to the same editor.
		intent.putExtra("extra_edit_type", 7);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_me_activity_profile_info8));
		intent.putExtra("extar_edit_info",
				textHomePhone.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑常用手机
	 */
	@OnClick(R.id.ln_me_moblie_phone)
	public void mLnMeMobilePhoneOnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		// The same rule as the first email but on bit 3 of authCode: type 17 for the registration
		// account, a toast when bound, type 16 otherwise.
		if (user.account != null && user.account.equals(user.mobilePhone)) {
			intent.putExtra("extra_edit_type", 17);
		} else if ((user.authCode >> 3) % 2 == 1) {
			getActivityHelper().showToast("该账号已绑定");
			return;
		} else {
			intent.putExtra("extra_edit_type", 16);
		}
		intent.putExtra("extra_edit_title",
				getString(R.string.text_me_moblie_phone));
		intent.putExtra("extar_edit_info",
				textMobile.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑公司传真
	 */
	@OnClick(R.id.ln_me_office_fax)
	public void mLnMeOfficeFax(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 9);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_profile_office_fax));
		intent.putExtra("extar_edit_info",
				textOfficeFax.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑公司座机
	 */
	@OnClick(R.id.ln_me_office_phone)
	public void mLnMeOfficePhoneOnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 8);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_profile_office_phone));
		intent.putExtra("extar_edit_info",
				textOfficePhone.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑其它电话1
	 */
	@OnClick(R.id.ln_me_other_phone_1)
	public void mLnMeOtherPhone1OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		// Each other-phone row has its own type (10, 11 or 12) but the same title, so the type
		// alone tells the slots apart.
		intent.putExtra("extra_edit_type", 10);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_profile_other_phone));
		intent.putExtra("extar_edit_info",
				textOtherPhone1.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑其它电话2
	 */
	@OnClick(R.id.ln_me_other_phone_2)
	public void mLnMeOtherPhone2OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 11);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_profile_other_phone));
		intent.putExtra("extar_edit_info",
				textOtherPhone2.getText().toString());
		startActivity(intent);
	}

	/**
	 * 编辑其它电话3
	 */
	@OnClick(R.id.ln_me_other_phone_3)
	public void mLnMeOtherPhone3OnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 12);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_profile_other_phone));
		intent.putExtra("extar_edit_info",
				textOtherPhone3.getText().toString());
		startActivity(intent);
	}

	@OnClick(R.id.ln_me_qq)
	public void mLnMeQQOnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		// The QQ and WeChat rows edit the typed numbers as types 19 and 20. Binding is a separate
		// tap on their icons.
		intent.putExtra("extra_edit_type", 19);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_qq));
		intent.putExtra("extar_edit_info",
				textQq.getText().toString());
		startActivity(intent);
	}

	// 编辑微信
	@OnClick(R.id.ln_wechat)
	public void mLnWechatOnClick(View v) {
		Intent intent = new Intent(getMainActivity(),
				EditPersonalInfomationActivity.class);
		intent.putExtra("extra_edit_type", 20);
		intent.putExtra("extra_edit_title",
				getString(R.string.text_wechat));
		intent.putExtra("extar_edit_info",
				textWechat.getText().toString());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs. The user is read afterwards and used by
		// refreshContactInfo from the first onResume on.
		setContentView(R.layout.me_contacts);
		super.onCreate(savedInstanceState);
		// 当前用户信息
		user = getCurrentUser();
		setupNavigationBar();
	}

	/**
	 * 接收事件，来源为本页面时显示领英已绑定
	 * 
	 * @param event
	 *            事件
	 */
	public void onEventMainThread(ShareEvent event) {
		// Only an event whose targetClass is exactly this activity class sets the LinkedIn icon.
		// The bound/unbound hint text stays as it is until the next refreshContactInfo.
		if (event != null && event.targetClass == getClass()) {
			imgLinkedin.setImageResource(R.drawable.icon_me_linkedin_bind);
		}
	}

	@Override
	protected void onResume() {
		// Rows are rebuilt from the user object on every resume, so values changed while another
		// screen was on top show up here. After that, a WeChat code delivered in the meantime is
		// handled.
		super.onResume();
		// 刷新联系方式
		refreshContactInfo();

		handleWeChatCallback();
	}
}
