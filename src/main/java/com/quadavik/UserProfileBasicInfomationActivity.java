/*
 * Shows the basic-information tab of a user profile: contact details, city, birthday, work and
 * education history, or an empty hint when none of these is visible. Profile JSON arrives either
 * as an intent extra read in onCreate or later from getAppService().getUserProfile through
 * profileCallback. Both paths call parseProfile to fill the fields, then showContactInfo,
 * showExperience, showEducation and updateEmptyView in that order, because the empty check reads
 * the visibilities the others set. parseProfile also masks phones and emails by privacy bits and
 * updates the current user's friend list. Card-exchange and friend-state events trigger a reload
 * for the stored userId.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.event.CardExchangeProcessedEvent;
import com.quadavik.event.FriendStateChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户档案基本信息Tab模块
 *
 */
@NBSInstrumented
public class UserProfileBasicInfomationActivity extends AbstractBaseActivity{

	/**
	 * Both flags come from intent extras in onCreate and are read only in showContactInfo's friend
	 * branch.
	 */
	private boolean isCardExchange = Boolean.FALSE;
	private boolean isCardExchangeProcessed = Boolean.FALSE;
	@ViewInject(R.id.rl_empty_layout)
	private View emptyLayout;
    /**
     * Root "Profile" object of the last parsed result, or an empty object when the key is missing;
     * handleResponse treats that as a user who does not exist.
     */
    private JSONObject profile;
    /**
     * Raw JSON passed in the "extra_user_profile" extra and parsed once in onCreate.
     */
    private String profileJson;
    /**
     * Starts at 0 and is replaced by the profile's "uid" on each parse, keeping its previous value
     * when uid is absent; reloads and the disk cache key both use it.
     */
    private long userId;
    /**
     * Taken from the result's "isFriend" flag, default false; it gates the contact rows, education
     * and experience.
     */
    private boolean isFriend;
	/**
	 * 联系方式
	 */
	@ViewInject(R.id.ln_user_contacts_information)
	private LinearLayout contactsInfoLayout;
	// 联系方式 是不是 好友
	@ViewInject(R.id.ln_user_info_not_friend)
	private LinearLayout notFriendLayout;
	@ViewInject(R.id.ln_user_info_is_friend)
	private LinearLayout isFriendLayout;
	/** 手机号码布局  */
	@ViewInject(R.id.ln_user_contacts_phone)
	private LinearLayout phoneLayout;

	/** 电子邮箱布局  */
	@ViewInject(R.id.ln_user_contacts_email)
	private LinearLayout emailLayout;

	@ViewInject(R.id.ln_user_contacts_wechat)
	private LinearLayout wechatLayout;
	@ViewInject(R.id.ln_user_contacts_qq)
	private LinearLayout qqLayout;
	@ViewInject(R.id.ln_user_contacts_weibo)
	private LinearLayout weiboLayout;
	@ViewInject(R.id.ln_user_contacts_company_address)
	private LinearLayout companyAddressLayout;
	@ViewInject(R.id.ln_user_contacts_url)
	private LinearLayout urlLayout;
	@ViewInject(R.id.tx_user_contacts_phone)
	private TextView phoneText;
	@ViewInject(R.id.tx_user_contacts_email)
	private TextView emailText;
	/**
	 * Kept as a field because the call dialog reads it at click time, after showContactInfo has
	 * chosen it.
	 */
	private String displayPhone = "";
	/** 手机号码未查看hint */
	@ViewInject(R.id.text_mobile_phone_not_look)
	private TextView mobilePhoneNotLookText;
	/** 电子邮箱未查看提示信息 */
	@ViewInject(R.id.text_email_not_look)
	private TextView emailNotLookText;
	/** 微信未查看提示信息 */
	@ViewInject(R.id.text_wechat_not_look)
	private TextView wechatNotLookText;
	/** QQ未查看提示信息 */
	@ViewInject(R.id.text_qq_not_look)
	private TextView qqNotLookText;
	/** 新浪微博未查看提示信息 */
	@ViewInject(R.id.text_weibo_not_look)
	private TextView weiboNotLookText;
	@ViewInject(R.id.tx_user_contacts_wechat)
	private TextView wechatText;
	@ViewInject(R.id.tx_user_contacts_qq)
	private TextView qqText;
	@ViewInject(R.id.tx_user_contacts_weibo)
	private TextView weiboText;
	@ViewInject(R.id.tx_user_contacts_company_address)
	private TextView companyAddressText;
	@ViewInject(R.id.tx_user_contacts_url)
	private TextView urlText;
	
	@ViewInject(R.id.ln_user_contacts_birthday)
	private LinearLayout birthdayLayout;
	@ViewInject(R.id.tx_user_contacts_birthday)
	private TextView birthdayText;
	@ViewInject(R.id.ln_user_city)
	private LinearLayout cityLayout;
	@ViewInject(R.id.text_user_city)
	private TextView userCityText;
	/**
	 * 工作和教育经历
	 */

	@ViewInject(R.id.ln_job_experience)
	private LinearLayout jobExperienceLayout;
	@ViewInject(R.id.ln_job_experience_group)
	private LinearLayout jobExperienceGroup;
	@ViewInject(R.id.ln_education)
	private LinearLayout educationLayout;
	@ViewInject(R.id.ln_education_group)
	private LinearLayout educationGroup;
	/**
	 * Raw arrays from the last parse; the show methods turn them into educationList and
	 * experienceList.
	 */
	private JSONArray educationArray;
	private JSONArray experienceArray;
	
	/**
	 * -1 when absent; the birthday row needs both values above zero.
	 */
	private int birthMonth;
	private int birthDay;
	private String homePage;
	/**
	 * 城市
	 */
	private String city;
	/**
	 * 公司
	 */
	private String company;
	/**
	 * 公司地址
	 */
	private String companyAddress;
	private String job;
	/**
	 * 主邮箱
	 */
	private String emailAddress;
	/**
	 * 备用邮箱1
	 */
	private String secondEmail;
	/**
	 * 备用邮箱2
	 */
	private String thirdEmail;
	
	/**
	 * 手机号码
	 */
	private String mobilePhone;
	/**
	 * 家庭电话
	 */
	private String homePhone;
	/**
	 * 公司电话
	 */
	private String officePhone;
	/**
	 * 传真电话
	 */
	private String faxPhone;
	/**
	 * 其它电话1
	 */
	private String otherPhone1;
	/**
	 * 其它电话2
	 */
	private String otherPhone2;
	/**
	 * 其它电话3
	 */
	private String otherPhone3;
	/**
	 * Rebuilt on every showEducation and showExperience call and cleared first, so refreshes do
	 * not append duplicates.
	 */
	List<User.TimeRangeWithText> educationList = new ArrayList<User.TimeRangeWithText>();
	List<User.TimeRangeWithDetail> experienceList = new ArrayList<User.TimeRangeWithDetail>();
	/**
	 * 0 means no Weibo account; a nonzero id shows the Weibo row and builds its profile URL.
	 */
	private long sinaWeiboId;
	private String emptyText;
	private String imQq;
	private String weChat;
	
	/**
	 * 隐私保护设置的二进制字符串
	 */
	private String privacySettingBinary;
	/**
	 * 手机号码隐私保护设置
	 */
	private int phonePrivacy;
	/**
	 * 电子邮箱隐私设置
	 */
	private int emailPrivacy;
	
	/**
	 * Handles the asynchronous profile reload; the same object is also the Runnable posted to
	 * mHandler, so parsing happens in onFinish and view binding happens later in run.
	 */
	final ServiceCallback<JSONObject> profileCallback = new JsonCallback(){

		@Override
		public void onError(Exception e) {
			// Failures go to the helper's generic exception handling; no view is changed.
			getActivityHelper().handleException(e);
		}

		@Override
		public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			handleResponse((JSONObject) o, responseInfo);
		}

		public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			// Dismissed first so the loading dialog closes whichever branch follows.
			getActivityHelper().dismissLoadingDialog();
			// 获取返回的结果
			JSONObject result = JSONUtils.getJSONObject(response,	"Result", JSONUtils.EMPTY_JSONOBJECT);
			// Must run before the empty check, because parseProfile is what assigns profile.
			parseProfile(result);
			// 为空检查
			if(profile == null || profile == JSONUtils.EMPTY_JSONOBJECT || profile.length() == 0){
				// 显示错误信息并且退出
				mHandler.post(notExistsRunnable);
			}else{
				// Posts this callback itself; its run method below rebinds every section.
				mHandler.post(this);
			}
			// 保存更新缓存
			if (responseInfo.isFromNetwork && responseInfo.isSuccess)
				getFileDiskCacheHelper().saveUserProfile(userId, responseInfo.rawResponse);
		
		}

		// Used when the result lacks a non-empty Profile; the tip is shown and then the activity
		// closes.
		final Runnable notExistsRunnable = new Runnable() {
			@Override
			public void run() {
				getActivityHelper().showTips(R.string.tips_user_not_exists);
				finish();
			}
		};
		@Override
		public void run() {
			// 绑定联系信息
			showContactInfo();
			// 绑定职业信息
			showExperience();
			showEducation();
			// Runs last because it reads the visibilities set by the three calls above.
			updateEmptyView();
		}
	};
	
    /**
     * Copies everything the show methods need from a response's Result into fields without
     * touching views, so it can run before posting to the handler. The privacy bits must be known
     * before phones and emails are read, and the own-profile check must come after userId is set.
     */
    private void parseProfile(JSONObject result) {
    	// 获取profile根信息
    	profile = JSONUtils.getJSONObject(result,"Profile", JSONUtils.EMPTY_JSONOBJECT);
    	// Falls back to the current userId when Profile has no uid; it must precede the
    	// own-profile check and the friend-list update below.
    	userId = JSONUtils.getLong(profile,"uid", userId);
    	// 是不是好友
    	isFriend = JSONUtils.getBoolean(result,"isFriend",Boolean.FALSE);
    	// 获取工作经验，教育经历信息
    	experienceArray = JSONUtils.getJSONArray(result,"ExperienceArray",JSONUtils.EMPTY_JSONARRAY);
    	educationArray = JSONUtils.getJSONArray(result,"EducationArray",JSONUtils.EMPTY_JSONARRAY);
		// 手机号码 QQ 等联系方式的隐私保护设置
		int privacySetting = JSONUtils.getInt(profile, "privacySetting",0);
		// 获取privacySetting的二进制字符串
		privacySettingBinary = Integer.toBinaryString(privacySetting);
		// 获取手机号码的隐私保护权限 倒数第二位，不足时默认为0
		phonePrivacy = privacySettingBinary.length() >= 2 ? Integer.valueOf(String.valueOf(privacySettingBinary.charAt(privacySettingBinary.length() - 2)))
				:0;
		// 获取电子邮箱的隐私保护权限 末位，不足时默认为0
		emailPrivacy = privacySettingBinary.length() >= 1 ?	Integer.valueOf(String.valueOf(privacySettingBinary.charAt(privacySettingBinary.length() - 1)))
				:0;
		// With the digits read above, privacySetting 2 gives "10", so phonePrivacy is 1 and
		// emailPrivacy is 0. privacySetting 1 gives "1", which is too short for a second digit, so
		// phonePrivacy is 0 and emailPrivacy is 1. On the viewer's own profile both are then
		// forced to 0.
		if(userId == getCurrentUser().uid){
			// 自己的信息对自己公开展示
			phonePrivacy = 0;
			emailPrivacy = 0;
		}
		
		// null defaults mean the company address row stays hidden; job, homePage and city default
		// to "" and are trimmed.
		company = JSONUtils.getString(profile, "company", null);
		companyAddress = JSONUtils.getString(profile, "companyAddress", null);
		emptyText = "";
		job 		= JSONUtils.getString(profile,"job", "").trim();
		// 出生年月日
		birthMonth = JSONUtils.getInt(profile, "birthMonth", -1);
		birthDay = JSONUtils.getInt(profile, "birthDay", -1);
		
		homePage = JSONUtils.getString(profile, "homePage", "").trim();
		// 获取用户的城市信息，并移除“市辖区”这样的后缀
		city = JSONUtils.getString(profile, "city", "").replaceAll("市辖区", "").trim();
		// 未开启隐私保护时获取邮箱和电话
		emailAddress = 	emailPrivacy == 0 ? JSONUtils.getString(profile, "emailAddress",null):null;
		// Each email stays null while the email bit is set; showContactInfo treats null as absent
		// and hides the row instead of showing it blank.
		secondEmail = emailPrivacy == 0 ? JSONUtils.getString(profile, "email2nd", null):null;
		thirdEmail = emailPrivacy == 0 ? JSONUtils.getString(profile, "email3rd", null):null;
		// All seven phones follow the phone bit; a null mobilePhone here also lets the intent
		// fallback below fill it.
		mobilePhone = phonePrivacy == 0 ? JSONUtils.getString(profile, "mobilePhone", null):null;
		homePhone = phonePrivacy == 0 ? JSONUtils.getString(profile, "homePhone", null):null;
		officePhone = phonePrivacy == 0 ? JSONUtils.getString(profile, "officePhone", null):null;
		faxPhone = phonePrivacy == 0 ? JSONUtils.getString(profile, "faxPhone", null):null;
		otherPhone1 = phonePrivacy == 0 ? JSONUtils.getString(profile, "otherPhone1st", null): null;
		otherPhone2 = phonePrivacy == 0 ? JSONUtils.getString(profile, "otherPhone2nd", null): null;
		otherPhone3 = phonePrivacy == 0 ? JSONUtils.getString(profile, "otherPhone3rd", null): null;
		// 显示全部信息的条件
		// 1.用户必须是会员
		if(getCurrentUser().member > 0 && userId < -1L){
			// 对非会员隐藏了联系人信息
			if(emailPrivacy != 0){
				emailAddress = JSONUtils.getString(profile, "emailAddress",null);
				secondEmail = JSONUtils.getString(profile, "email2nd", null);
				thirdEmail = JSONUtils.getString(profile, "email3rd", null);
			}
			// 对非会员隐藏了所有电话
			if(phonePrivacy != 0){
				mobilePhone = JSONUtils.getString(profile, "mobilePhone", null);
				homePhone = JSONUtils.getString(profile, "homePhone", null);
				officePhone = JSONUtils.getString(profile, "officePhone", null);
				faxPhone = JSONUtils.getString(profile, "faxPhone", null);
				otherPhone1 = JSONUtils.getString(profile, "otherPhone1st", null);
				otherPhone2 = JSONUtils.getString(profile, "otherPhone2nd", null);
				otherPhone3 = JSONUtils.getString(profile, "otherPhone3rd", null);
			}
		}
		// 获取 修复的手机号码和邮箱信息
		String fixStringMobilePhone = getIntent().getStringExtra("extra_fixStringMobilePhone");
		// The intent fallbacks fill only the main mobile number and main email, and only when the
		// profile left them empty, including when privacy cleared them; the other phones and
		// emails get no fallback.
		String fixStringEmailAddress = getIntent().getStringExtra("extra_fixStringEmailAddress");

		if(StringUtils.isEmpty(mobilePhone) && StringUtils.isNotEmpty(fixStringMobilePhone)) 
			mobilePhone = fixStringMobilePhone;
		if(StringUtils.isEmpty(emailAddress)&& StringUtils.isNotEmpty(fixStringEmailAddress))
			emailAddress = fixStringEmailAddress;
		
		// 获取用户的新浪微博id
		sinaWeiboId = JSONUtils.getLong(profile, "sinaWeiboId", 0);
		// Trimmed, so values made only of whitespace become empty strings.
		imQq = JSONUtils.getString(profile, "imQq", "").trim();
		weChat = JSONUtils.getString(profile, "weChat", "").trim();
		
		// 尝试更新好友状态
		if(userId != -1){
			if(isFriend) {
				getCurrentUser().addFriendUid(userId);
			}else {
				getCurrentUser().removeFriendUid(userId);
			}
		}
	}
    /**
     * Shows the empty hint only when contacts, education and experience are all GONE. It must run
     * after the show methods, since showContactInfo may itself hide contactsInfoLayout.
     */
    private void updateEmptyView(){
    	if(contactsInfoLayout.getVisibility() == View.GONE
				&&  educationLayout.getVisibility() == View.GONE&& jobExperienceLayout.getVisibility() == View.GONE){
    		emptyLayout.setVisibility(View.VISIBLE);
    		((ImageView)emptyLayout.findViewById(R.id.image_hint)).setImageResource(R.drawable.profile_basic_info_empty);
			((TextView)emptyLayout.findViewById(R.id.text_hint)).setText(R.string.not_contact_basic_info);
			((Button)emptyLayout.findViewById(R.id.btn_hint)).setVisibility(View.GONE);

			// Returning true consumes every touch on the empty layout, so touches do not reach the
			// views beneath it.
			emptyLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
    	}else{
    		emptyLayout.setVisibility(View.GONE);
    	}
    }
	/**
	 * Starting state applied in onCreate before any data is bound; each show method then reopens
	 * only what it has content for.
	 */
	public void hideContactSections(){
		// 消失联系人信息部分
		contactsInfoLayout.setVisibility(View.GONE);
		
		// 消失好友和非好友部分
		isFriendLayout.setVisibility(View.GONE);
		notFriendLayout.setVisibility(View.GONE);
		// 消失教育和工作经历部分
		educationLayout.setVisibility(View.GONE);
		jobExperienceLayout.setVisibility(View.GONE);
		
	}
	/**
	 * 显示联系人信息
	 */
	public void showContactInfo(){
		// 显示联系人部分
		contactsInfoLayout.setVisibility(View.VISIBLE);
		
		// 如果不是好友 显示 不是好友部分
		if(!isFriend && !getIntent().getBooleanExtra("extra_isFromBuyMeetingCheckinUserList", false)){
			// Non-friends see only the not-friend layout, unless the activity was opened with
			// extra_isFromBuyMeetingCheckinUserList; the individual contact rows keep whatever
			// visibility they already had.
			isFriendLayout.setVisibility(View.GONE);
			notFriendLayout.setVisibility(View.VISIBLE);
		}else{
			// 显示是好友部分
			isFriendLayout.setVisibility(View.VISIBLE);
			notFriendLayout.setVisibility(View.GONE);
			if(isCardExchange && !isCardExchangeProcessed){
				notFriendLayout.setVisibility(View.GONE);
			}
			
			// 进行手机号码的权重分析
			displayPhone = "";
			// The first non-empty number wins, in the order mobile, home, office, fax, then other
			// 1 to 3. For example, with empty mobile and home numbers and an office number set,
			// the office number is shown.
			if (StringUtils.isNotEmpty(mobilePhone)) {
				displayPhone = mobilePhone;
			} else if (StringUtils.isNotEmpty(homePhone)) {
				displayPhone = homePhone;
			} else if (StringUtils.isNotEmpty(officePhone)) {
				displayPhone = officePhone;
			} else if (StringUtils.isNotEmpty(faxPhone)) {
				displayPhone = faxPhone;
			} else if (StringUtils.isNotEmpty(otherPhone1)) {
				displayPhone = otherPhone1;
			} else if (StringUtils.isNotEmpty(otherPhone2)) {
				displayPhone = otherPhone2;
			} else if (StringUtils.isNotEmpty(otherPhone3)) {
				displayPhone = otherPhone3;
			}
			if (StringUtils.isNotEmpty(displayPhone)) {
				phoneText.setText(displayPhone);
				phoneLayout.setVisibility(View.VISIBLE);
				// 添加长按复制的数据标签
				phoneLayout.setTag(R.id.tag_text, displayPhone);
				// 添加长按复制的监听器
				phoneLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
				
				// 点击呼叫 电话
				if (userId != getCurrentUser().uid) {
					phoneLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							new MessageDialogBuilder(getMainActivity())
									.setMessage(new StringBuilder("确定呼叫:").append(displayPhone).toString())
									.setPositiveButton(null, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 打电话
											UserProfileBasicInfomationActivity.this.startActivity(new Intent(
													Intent.ACTION_DIAL, Uri.parse("tel:" + displayPhone)));
											dialog.dismiss();
										}
									}).show();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
			} else {
				phoneLayout.setVisibility(View.GONE);
			}
			// 进行电子邮箱的权重分析
			String bestEmailText = "";
			// Emails use the same fallback order: main, then second, then third.
			if (StringUtils.isNotEmpty(emailAddress)) {
				bestEmailText = emailAddress;
			} else if (StringUtils.isNotEmpty(secondEmail)) {
				bestEmailText = secondEmail;
			} else if (StringUtils.isNotEmpty(thirdEmail)) {
				bestEmailText = thirdEmail;
			}
			if (StringUtils.isNotEmpty(bestEmailText)) {
				emailText.setText(bestEmailText);
				emailLayout.setVisibility(View.VISIBLE);
				// 添加长按复制的数据标签
				emailLayout.setTag(R.id.tag_text, bestEmailText);
				// 添加长按复制的监听器
				emailLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
			} else {
				emailLayout.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(imQq)){
				qqLayout.setVisibility(View.VISIBLE);
				qqText.setText(imQq);
				// 添加长按复制的数据标签
				qqLayout.setTag(R.id.tag_text, imQq);
				// 添加长按复制的监听器
				qqLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
			}else{
				qqLayout.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(weChat)){
				wechatLayout.setVisibility(View.VISIBLE);
				wechatText.setText(weChat);
				// 添加长按复制的数据标签
				wechatLayout.setTag(R.id.tag_text, weChat);
				// 添加长按复制的监听器
				wechatLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
			}else{
				wechatLayout.setVisibility(View.GONE);
			}
			// The row's text depends on whether the profile is the viewer's own; the click
			// listener below is attached only for a nonzero id as well.
			if(sinaWeiboId != 0){
				weiboLayout.setVisibility(View.VISIBLE);
				// 如果是当前用户的话
				if(getCurrentUser().uid == userId){
					weiboText.setText(R.string.text_see_wo_weibo_profile);
				}else{
					weiboText.setText(R.string.text_see_ta_weibo_profile);
				}
			}else{
				weiboLayout.setVisibility(View.GONE);
			}
			if(sinaWeiboId != 0)
				weiboLayout.setOnClickListener(weiboClickListener);
			if(StringUtils.isNotEmpty(companyAddress)){
				companyAddressText.setText(companyAddress);
				companyAddressLayout.setVisibility(View.VISIBLE);
				// 添加长按复制的数据标签
				companyAddressLayout.setTag(R.id.tag_text, companyAddress);
				// 添加长按复制的监听器
				companyAddressLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
			}else{
				companyAddressLayout.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(homePage)){
				urlText.setText(homePage);
				urlLayout.setVisibility(View.VISIBLE);
				urlLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// 打开主页
						if(!homePage.startsWith("http") && !homePage.startsWith("https://")){ 
							homePage = "http://" + homePage;
						}
						Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
						intent.putExtra("extra_url", homePage);
						intent.putExtra("extra_labelTitle", "正在加载...");
						intent.putExtra("extra_botoom_view_show", true);
						intent.putExtra("extar_back_action", true);
						startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				// 添加长按复制的数据标签
				urlLayout.setTag(R.id.tag_text, homePage);
				// 添加长按复制的监听器
				urlLayout.setOnLongClickListener(getActivityHelper().copyTextOnLongClickListener);
			}else{
				urlLayout.setVisibility(View.GONE);
			}
			if(StringUtils.isNotEmpty(city)){
				userCityText.setText(city);
				cityLayout.setVisibility(View.VISIBLE);
			}else{
				cityLayout.setVisibility(View.GONE);
			}
			// The -1 defaults and 0 both fail this check and hide the row; month 3 and day 7 are
			// shown as "3-7", without zero padding.
			if(birthMonth > 0 && birthDay > 0){
				birthdayText.setText(birthMonth + "-" + birthDay );
				birthdayLayout.setVisibility(View.VISIBLE);
			}else {
				birthdayLayout.setVisibility(View.GONE);
			}
			
			
			// When none of the nine rows is visible, the whole contact section is hidden, and
			// updateEmptyView then counts it as empty.
			if(phoneLayout.getVisibility() == View.GONE 
					&& emailLayout.getVisibility() == View.GONE
					&& wechatLayout.getVisibility() == View.GONE
					&& qqLayout.getVisibility() == View.GONE
					&& weiboLayout.getVisibility() == View.GONE
					&& companyAddressLayout.getVisibility() == View.GONE
					&& urlLayout.getVisibility() == View.GONE
					&& cityLayout.getVisibility() == View.GONE
					&& birthdayLayout.getVisibility() == View.GONE){
				contactsInfoLayout.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * 显示教育经历
	 */
	public void showEducation(){
		// 清空教育经历数据
		educationGroup.removeAllViews();
		// Cleared first so a reload after onCreate does not duplicate rows or list entries.
		educationList.clear();
		// Hidden for non-friends even when the array has entries.
		if(educationArray.length() == 0 || !isFriend){
			educationLayout.setVisibility(View.GONE);
		}else{
			educationLayout.setVisibility(View.VISIBLE);
			try {
				// 解析全部教育经历
				int len = educationArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject e = educationArray.getJSONObject(i);
					User.TimeRangeWithText edu = new User.TimeRangeWithText();
					// id
					edu.index = JSONUtils.getInt(e,"id",-1) ;
					edu.label = JSONUtils.getString(e,"schoolName","");
					edu.detail = JSONUtils.getString(e,"degree","");
					edu.startYear = JSONUtils.getInt(e,"startYear",0);
					edu.endYear = JSONUtils.getInt(e,"endYear",0);
					edu.startMonth = JSONUtils.getInt(e,"startMonth",0);
					edu.endMonth = JSONUtils.getInt(e,"endMonth",0);
					educationList.add(edu);
				}
			} catch (JSONException e) {
				// A JSONException stops parsing at the first bad element; entries parsed before it
				// are still rendered by the loop below.
				LogUtils.printStackTrace(e);
			}
			for(User.TimeRangeWithText item :educationList){

				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.me_item_job_and_education_view, null);
				TextView companyName = (TextView) layout.findViewById(R.id.item_job_name);
				TextView companyJob = (TextView) layout.findViewById(R.id.item_job_time);
				ImageView item_job_img = (ImageView) layout.findViewById(R.id.img_arraw);
				item_job_img.setVisibility(View.GONE);
				companyName.setText(item.label);
				companyJob.setText(item.detail + " " + item.toDotRangeText());
				educationGroup.addView(layout);
	}
}}

	/**
	 * 显示用户工作经历信息
	 */
	public void showExperience() {
		// 清空工作经历的布局
		jobExperienceGroup.removeAllViews();
		// Cleared for the same reason as in showEducation.
		experienceList.clear();

		// 如果工作经历无信息 或者 不是好友
		if (experienceArray.length() == 0 || !isFriend) {
			jobExperienceLayout.setVisibility(View.GONE);
		} else {
			jobExperienceLayout.setVisibility(View.VISIBLE);
			try {
				// 解析全部工作经历
				int len = experienceArray.length();
				if(len > 0){
					JSONObject experience = null;
					for(int i=0;i<len;i++){				
						experience = experienceArray.getJSONObject(i);
						User.TimeRangeWithDetail item = new User.TimeRangeWithDetail() ;
						// 标识
						item.index = JSONUtils.getInt(experience,"id",-1);
						// 公司名称
						item.label = JSONUtils.getString(experience,"companyName","").trim();
						// 职位
						item.detail = JSONUtils.getString(experience,"title","").trim();

						// 起止日期
						item.startYear = JSONUtils.getInt(experience,"startYear",0);
						item.startMonth = JSONUtils.getInt(experience,"startMonth",0);

						item.endYear = JSONUtils.getInt(experience,"endYear",0);
						item.endMonth = JSONUtils.getInt(experience,"endMonth",0);
						// 行业
						item.remark = JSONUtils.getString(experience,"industry","").trim();
						// The industry is stored in remark, but the row below shows only the
						// label, the detail and the time range.
						experienceList.add(item);
					}
				}
				
				
				
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}

			for(User.TimeRangeWithDetail item:experienceList){

				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.me_item_job_and_education_view, null);
				TextView companyName = (TextView) layout
						.findViewById(R.id.item_job_name);
				TextView companyJob = (TextView) layout.findViewById(R.id.item_job_time);
				ImageView item_job_img = (ImageView) layout.findViewById(R.id.img_arraw);
				item_job_img.setVisibility(View.GONE);
				companyName.setText(item.label);
				// The row shows the company name, then the job title followed by the time range.
				companyJob.setText(item.detail + " " + item.toDotRangeText());
				jobExperienceGroup.addView(layout);
			}
		}
	}
	/**
	 * Attached in onCreate to each "not viewed" hint text; a tap offers to add the user as a
	 * contact.
	 */
	final View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showAddFriendDialog();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	final View.OnClickListener weiboClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Opens the user's Weibo page, built from sinaWeiboId, in the in-app web view.
			startActivity(new Intent(getMainActivity(), WebContentActivity.class)
			.putExtra("extra_url", "http://weibo.com/u/" + sinaWeiboId)
			.putExtra("extra_labelTitle", getString(R.string.text_sinaweibo)));
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 显示添加好友提示框
	 */
		public void showAddFriendDialog() {
	        // The positive action clicks the add button of the enclosing UserProfileActivity.
	        // getParent is non-null only when this activity is embedded in a parent, so a
	        // standalone launch does nothing on that button.
	        final MessageDialogBuilder dialog = new MessageDialogBuilder(this)
	        .setPositiveButton(R.string.text_product_add_friend, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	Activity activity = UserProfileBasicInfomationActivity.this.getParent();
	        	    if(activity != null && activity instanceof UserProfileActivity){
	        	    	((UserProfileActivity)activity).addButton.performClick();
	        	    }
	            }
	        })
	        .setMessage(R.string.text_add_bussiness_contacts_check);
	        dialog.show();
	        
	        dialog.getButton(1).setFocusable(false);
	        dialog.getButton(2).setFocusable(false);
	        

		}
	
		
		@Override
		public Activity getMainActivity() {
			// Dialogs and intents in this class that use getMainActivity() get the activity
			// returned by getPowerMainActivity.
			return getPowerMainActivity();
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The content view is set before super.onCreate, so the base class's onCreate already
			// finds the layout in place.
			setContentView(R.layout.activity_user_profile_basic_infomation);
			
			super.onCreate(savedInstanceState);
			profileJson = getIntent().getStringExtra("extra_user_profile");
			// Both card-exchange flags default to false when the extras are absent.
			isCardExchange = getIntent().getBooleanExtra("extra_cardExchange", false);
			isCardExchangeProcessed = getIntent().getBooleanExtra("extra_boolean_card_exchange_is_processed", false);
			
			JSONObject result = null;
			if (StringUtils.isNotEmpty(profileJson)) {
				try {
					// A malformed string is only logged; result stays null.
					result = NBSJSONObjectInstrumentation.init(profileJson);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// 默认隐藏信息栏目
			hideContactSections();
			// Without a non-empty passed-in profile, nothing more happens here and every section
			// stays hidden.
			if(!JSONUtils.isEmpty(result)){
				// 设置点击提示添加好友的监听器
				mobilePhoneNotLookText.setOnClickListener(contactClickListener);
				emailNotLookText.setOnClickListener(contactClickListener);
				wechatNotLookText.setOnClickListener(contactClickListener);
				qqNotLookText.setOnClickListener(contactClickListener);
				weiboNotLookText.setOnClickListener(contactClickListener);
			
				// Same sequence as profileCallback.run, called directly because onCreate already
				// runs on the UI thread.
				parseProfile(result);
				
				// 绑定联系信息
				showContactInfo();
				// 绑定职业信息
				showExperience();
				showEducation();
				
				updateEmptyView();
			}
		}
		/**
		 * On a processed card-exchange event, fetches the profile for userId again;
		 * profileCallback then reparses it and rebinds every section.
		 */
		public void onEventMainThread(final CardExchangeProcessedEvent event) {
			if(event !=null && event.processed){
				// 加载数据
				getAppService().getUserProfile(userId, profileCallback, null);
			}
		}
		
		/**
		 * Performs the same reload when the friend state has changed, because isFriend gates the
		 * contact rows and both history sections.
		 */
		public void onEventMainThread(final FriendStateChangedEvent event) {
			if(event !=null && event.changed){
				// 加载数据
				getAppService().getUserProfile(userId, profileCallback, null);
			}
		}
}
