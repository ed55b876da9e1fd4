/*
 * Shows another user's (or the current user's own) profile screen. It fills the header, a set of
 * two to four tabs, and the row of contact actions from one profile JSON. loadProfile first parses
 * a cached copy from disk if there is one, then requests the profile from the server.
 * profileCallback runs parseProfile on the reply, which fills the activity's fields, and then
 * posts refreshView. That method binds the header, rebuilds the tabs and picks the action row from
 * the friend, contact and card-exchange state. Click listeners then call the app service to ban
 * news, delete, report, share, save to contacts or answer a card exchange. Several of them reload
 * the profile or finish the screen when they are done.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.event.CardExchangeProcessedEvent;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.FriendStateChangedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.EmptyActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceCallback.ResponseInfo;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.view.MReLativeLayout;
import com.bellatro.client.android.view.MyTouchViewPager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four tab slots (tab1View to tab4View and their title TextViews), selectedTab, resetTabs and
 * updateTabs come from the base tab-pager activity. This class decides which activity fills each
 * slot.
 */
@NBSInstrumented
public class UserProfileActivity extends AbstractViewPagerProfileTabViewActivityGroup {
	/** 用户Uid Intent额外 */
	public static String uidExtraKey = "uid";

	//-------------------------------------------------------------------------------------
	// profile
	//-------------------------------------------------------------------------------------

	private boolean isSelf = false;
	/**
	 * True when the launching intent flagged this profile as having a pending card-exchange
	 * request. When set, bindActionButtons shows the accept/reject row instead of the usual
	 * actions.
	 */
	private boolean cardExchange = false;
	/**
	 * Becomes true once the user accepts or rejects the exchange, or after a successful
	 * add-contact. From then on the accept/reject row is no longer shown.
	 */
	private boolean cardExchangeProcessed = false;
	/**
	 * Row index of this user in the list that opened the screen. It is sent back in the
	 * card-exchange events so that list can update the matching row.
	 */
	private int listPosition;

	/**
	 * The whole "Result" object of the last response. It is passed as a string to the trade and
	 * contact-information tabs.
	 */
	private JSONObject profileJson;
	/**
	 * The "Profile" object inside profileJson. If it is empty, profileCallback treats the user as
	 * not existing.
	 */
	private JSONObject profile;
	/**
	 * privacySetting written in base 2. The last digit is the email flag and the one before it is
	 * the phone flag.
	 */
	private String privacySettingBinary;
	/**
	 * 0 means phone numbers may be shown. Any other value hides them unless a member override in
	 * parseProfile applies.
	 */
	private int phoneVisibility;
	private int emailVisibility;
	private String avatarUrl;
	private String chineseName;
	private String englishName;
	private String displayName;
	private String company;
	private String companyAddress;
	private String job;
	private String city;
	private String jobPrefix;
	private String email;
	private String secondaryEmail;
	private String tertiaryEmail;
	private String mobilePhone;
	private String homePhone;
	private String officePhone;
	private String faxPhone;
	private String otherPhone1st;
	private String otherPhone2nd;
	private String otherPhone3rd;
	private String supplyInfo;
	private String demandInfo;
	private String recruitInfo;
	/**
	 * The counts and the three info strings below decide whether the news tab and the trade tab
	 * are created in setupTabs.
	 */
	private int newsCount;
	private int productCount;
	private int purchaseListCount;
	private boolean isFriend;
	/**
	 * 1 when the current user has banned this user's news. It drives the text of the more-menu
	 * item and the result returned by finishWithResult.
	 */
	private int newsBanned;
	/**
	 * Read from "isContacts" with a default of -1. Only the value 1 is treated as "already a
	 * contact" by the action row and the more menu.
	 */
	private int contactsState;

	/**
	 * V认证状态
	 */
	private int vAuth;
	/**
	 * 商家状态
	 */
	private boolean machAuth;
	/**
	 * A value above 0 shows the member icon and, through User.UserColors, picks the name colour.
	 */
	private int memberLevel;
	/**
	 * Code read from "personIUCode". It selects the industry name for the identity label and is
	 * tagged onto the add-contact button.
	 */
	private String personIuCode;
	/**
	 * 用户Uid
	 */
	public long friendUid;
	/**
	 * The last two digits of personIuCode as a number, clamped to at least 0.
	 */
	int personIuCodeNumber;
	/**
	 * 用户服务器Id
	 */
	public long serverUid;
	/**
	 * Image URL for the user-type badge. An empty value hides the badge.
	 */
	public String userTypePic;

	/**
	 * Holds the last label built by buildIdentityLabel.
	 */
	public String identityText;
	private int identityType;

	/**
	 * Copies every field the screen needs out of one response. Every lookup has a default, so
	 * missing keys give empty or null values rather than errors. The method also applies the
	 * privacy flags and the member override, falls back to phone and email passed in the intent,
	 * and updates the current user's local friend set. It runs for both cached and network data,
	 * so the same JSON always gives the same screen state.
	 */
	private final void parseProfile(JSONObject data) throws JSONException {
		// A missing "Result" gives the shared empty object, which leaves profile empty and makes
		// profileCallback show the user-not-exists message.
		this.profileJson = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);

		JSONObject machAuthObject = JSONUtils.getJSONObject(profileJson, "machAuth", JSONUtils.EMPTY_JSONOBJECT);
		// Any non-empty machAuth object counts as company-authenticated, whatever its contents.
		this.machAuth = JSONUtils.isNotEmpty(machAuthObject);

		this.profile = JSONUtils.getJSONObject(profileJson, "Profile", JSONUtils.EMPTY_JSONOBJECT);
		// "id" is preferred. Only when "id" is missing or -1 is "serverId" used, and if that is
		// also missing the old serverUid is kept. For example, {"serverId": 42} with no "id" sets
		// serverUid to 42.
		this.serverUid = JSONUtils.getLong(profile, "id", -1L) == -1L ? JSONUtils.getLong(profile, "serverId", serverUid) : JSONUtils.getLong(profile, "id",
		    serverUid);
		// friendUid keeps the intent value when the response has no "uid". This matters when the
		// profile was requested by serverUid.
		this.friendUid = JSONUtils.getLong(profile, "uid", friendUid);
		this.vAuth = JSONUtils.getInt(profile, "vAuth", 0);
    this.memberLevel = JSONUtils.getInt(profile, "member", 0);
		this.identityType = JSONUtils.getInt(profile, "identityType", 0);
		this.avatarUrl = JSONUtils.getString(profile, "avatar", "").trim();
		this.chineseName = JSONUtils.getString(profile, "chineseName", null);
		this.englishName = JSONUtils.getString(profile, "englishName", null);
		// Joins the two names with a single space. "张三" plus "Tom" gives "张三 Tom", only "Tom"
		// gives " Tom" with a leading space, and neither name gives "".
		this.displayName = (chineseName != null ? chineseName : "") + (englishName != null ? (" " + englishName) : "");
		this.company = JSONUtils.getString(profile, "company", null);
		this.companyAddress = JSONUtils.getString(profile, "companyAddress", null);

		this.userTypePic = JSONUtils.getString(profile, "userTypePic", "").trim();

		this.jobPrefix = "";
		this.job = JSONUtils.getString(profile, "job", "").trim();
		// Strips the "市辖区" suffix from the city name before trimming, so only the city itself
		// appears in the identity label.
		this.city = JSONUtils.getString(profile, "city", "").replaceAll("市辖区", "").trim();
		this.isFriend = JSONUtils.getBoolean(profileJson, "isFriend", false);
		this.newsBanned = JSONUtils.getInt(profileJson, "userNewsIsBanned", 0);
		this.newsCount = JSONUtils.getInt(profileJson, "userNewsCount", 0);
		this.productCount = JSONUtils.getInt(profileJson, "productCount", 0);
		this.purchaseListCount = JSONUtils.getInt(profileJson, "purchaseListCount", 0);

		// Example: privacySetting 2 gives "10", so the phone flag is 1 (hidden) and the email flag
		// is 0 (shown). A value of 1 gives "1", which is too short for a phone digit, so the phone
		// flag defaults to 0 and the email flag is 1.
		this.privacySettingBinary = Integer.toBinaryString(JSONUtils.getInt(profile, "privacySetting", 0));
		// 电话公开与否标记
		this.phoneVisibility = privacySettingBinary.length() >= 2 ? (Integer.valueOf(String.valueOf(privacySettingBinary.charAt(privacySettingBinary.length() - 2)))) : 0;
		// 邮箱公开与否标记
		this.emailVisibility = privacySettingBinary.length() >= 1 ? (Integer.valueOf(String.valueOf(privacySettingBinary.charAt(privacySettingBinary.length() - 1)))) : 0;
		// The user always sees all of their own contact details, whatever they chose to hide from
		// others.
		if(this.friendUid == getCurrentUser().uid) {
			phoneVisibility = 0;
			emailVisibility = 0;
		}
		// Each hidden field is set to null rather than left over from an earlier parse. This way a
		// cached profile followed by a network profile with stricter privacy leaves nothing
		// exposed.
		this.email = emailVisibility == 0 ? JSONUtils.getString(profile, "emailAddress", null) : null;
		this.secondaryEmail = emailVisibility == 0 ? JSONUtils.getString(profile, "email2nd", null) : null;
		this.tertiaryEmail = emailVisibility == 0 ? JSONUtils.getString(profile, "email3rd", null) : null;
		this.mobilePhone = phoneVisibility == 0 ? JSONUtils.getString(profile, "mobilePhone", null) : null;
		this.homePhone = phoneVisibility == 0 ? JSONUtils.getString(profile, "homePhone", null) : null;
		this.officePhone = phoneVisibility == 0 ? JSONUtils.getString(profile, "officePhone", null) : null;
		this.faxPhone = phoneVisibility == 0 ? JSONUtils.getString(profile, "faxPhone", null) : null;
		this.otherPhone1st = phoneVisibility == 0 ? JSONUtils.getString(profile, "otherPhone1st", null) : null;
		this.otherPhone2nd = phoneVisibility == 0 ? JSONUtils.getString(profile, "otherPhone2nd", null) : null;
		this.otherPhone3rd = phoneVisibility == 0 ? JSONUtils.getString(profile, "otherPhone3rd", null) : null;

    // 会员可查看未公开的联系方式
    if (getCurrentUser().member > 0 && this.friendUid < -1L) {
      // The override applies only when the current user is a member and friendUid is below -1. It
      // reloads exactly the groups whose flag hid them above.
      if (emailVisibility != 0) {
        this.email = JSONUtils.getString(profile, "emailAddress", null);
        this.secondaryEmail = JSONUtils.getString(profile, "email2nd", null);
        this.tertiaryEmail = JSONUtils.getString(profile, "email3rd", null);
      }

      if (phoneVisibility != 0) {
        this.mobilePhone = JSONUtils.getString(profile, "mobilePhone", null);
        this.homePhone = JSONUtils.getString(profile, "homePhone", null);
        this.officePhone = JSONUtils.getString(profile, "officePhone", null);
        this.faxPhone = JSONUtils.getString(profile, "faxPhone", null);
        this.otherPhone1st = JSONUtils.getString(profile, "otherPhone1st", null);
        this.otherPhone2nd = JSONUtils.getString(profile, "otherPhone2nd", null);
        this.otherPhone3rd = JSONUtils.getString(profile, "otherPhone3rd", null);
      }
    }

    // 资料中没有时，使用Intent传入的手机和邮箱
		String fixStringMobilePhone = getIntent().getStringExtra("extra_fixStringMobilePhone");
		// These extras fill in the mobile phone and email only when the profile left them empty.
		// That includes the case where privacy nulled them.
		String fixStringEmailAddress = getIntent().getStringExtra("extra_fixStringEmailAddress");
		if (StringUtils.isEmpty(mobilePhone) && StringUtils.isNotEmpty(fixStringMobilePhone)) {
			mobilePhone = fixStringMobilePhone;
		}
		if (StringUtils.isEmpty(email) && StringUtils.isNotEmpty(fixStringEmailAddress)) {
			email = fixStringEmailAddress;
		}
		// 用户身份编号
		personIuCode = JSONUtils.getString(profile, "personIUCode", "").trim();
		// For example, "A0312" gives 12. A code shorter than two characters makes substring throw,
		// and the catch leaves the previous number in place.
		if (StringUtils.isNotEmpty(personIuCode)) {
			try {
				personIuCodeNumber = Integer.valueOf(personIuCode.substring(personIuCode.length() - 2));
			} catch (Exception e) {
			}
		}
		// Negative or unparsed values become 0, so later readers can assume the number is 0 or
		// above.
		if (personIuCodeNumber <= 0) {
			personIuCodeNumber = 0;
		}
		this.contactsState = JSONUtils.getInt(profile, "isContacts", -1);// 是否在通讯录内
		this.supplyInfo = JSONUtils.getString(profile, "supplyInfo", "").trim();
		this.demandInfo = JSONUtils.getString(profile, "demandInfo", "").trim();
		this.recruitInfo = JSONUtils.getString(profile, "recruitInfo", "").trim();

		// 在本地更新联系人的好友状态
		if (friendUid != -1L) {
			// Keeps the current user's local friend list in step with the server each time a
			// profile is parsed. This is skipped when the uid is still unknown (-1).
			if (this.isFriend) {
				getCurrentUser().addFriendUid(friendUid);
			} else {
				getCurrentUser().removeFriendUid(friendUid);
			}
		}
	}

	//-------------------------------------------------------------------------------------
	// view
	//-------------------------------------------------------------------------------------

  @ViewInject(R.id.user_icon)
  private SimpleDraweeView userIconView;
	/**
	 * Views below are bound by the ViewInject annotations to the ids in activity_user_profile.
	 */
	@ViewInject(R.id.image_vip)
	private ImageView vipImageView;

  @ViewInject(R.id.image_company_auth)
  private ImageView companyAuthImageView;

	@ViewInject(R.id.text_user_name)
	private TextView userNameView;
  @ViewInject(R.id.ic_member_vip)
  private ImageView memberVipImageView;
	@ViewInject(R.id.tx_identity)
	private TextView identityView;
	@ViewInject(R.id.text_user_city_industry)
	private TextView cityIndustryView;

	@ViewInject(R.id.text_user_company)
	private TextView companyView;

	@ViewInject(R.id.text_user_job)
	private TextView jobView;
	@ViewInject(R.id.ln_add_contact)
	private View addContactView;
	@ViewInject(R.id.text_send_request_success)
	private View sendRequestSuccessView;
	@ViewInject(R.id.ln_send_message_or_add_phone_book)
	private View sendMessageOrAddPhoneBookView;
	@ViewInject(R.id.ln_send_message)
	private View sendMessageView;
	@ViewInject(R.id.ln_add_phone_book)
	private View addPhoneBookView;

	@ViewInject(R.id.ln_accpet_or_not_accpet_request)
	private View acceptOrNotAcceptView;
	@ViewInject(R.id.ln_accpet_request)
	private View acceptRequestView;
	@ViewInject(R.id.ln_not_accpet_request)
	private View notAcceptRequestView;
	@ViewInject(R.id.rl_top_profile_info_layout)
	private View topProfileInfoLayout;
	@ViewInject(R.id.ln_content_layout)
	private View contentLayout;

	@ViewInject(R.id.mr_layout)
	private MReLativeLayout mainLayout;

	@ViewInject(R.id.viewPager)
	private MyTouchViewPager viewPager;

	/** 用户类型图标高度 */
	int avatarSize;

	/**
	 * Height of the top profile header in pixels, as computed by adjustContentMargin.
	 */
	public int contentHeight;
	/**
	 * Hides all four action rows. refreshView calls this before bindActionButtons so that only the
	 * row chosen for the current state ends up visible. For the user's own profile, all four stay
	 * hidden.
	 */
	private void hideAllActionViews() {
		addContactView.setVisibility(View.GONE);
		sendMessageOrAddPhoneBookView.setVisibility(View.GONE);
		sendRequestSuccessView.setVisibility(View.GONE);
		acceptOrNotAcceptView.setVisibility(View.GONE);
	}

	/**
	 * Writes the parsed header fields into the views. It reads only fields set by parseProfile, so
	 * it must run after a parse.
	 */
	private void bindProfileViews() {
		// update user icon
    FrescoUtils.setImageUrl(userIconView, AvatarUrls.getAvatarUrl(friendUid, this.avatarUrl));
    // The tag and the full-screen viewer click are set only when the profile has its own avatar
    // URL. A generated default avatar is shown but cannot be opened.
    if (StringUtils.isNotEmpty(avatarUrl)) {
      userIconView.setTag(R.id.tag_uri, avatarUrl);
      userIconView.setOnClickListener(getActivityHelper().imageViewerClickListener);
    }

		// update title
		getNavigationBarHelper().titleText.setText(displayName);

		// update V set
    vipImageView.setVisibility(vAuth == 1 ? View.VISIBLE : View.GONE);
    // The company badge uses INVISIBLE rather than GONE, so it keeps its space in the layout.
    companyAuthImageView.setVisibility(machAuth ? View.VISIBLE : View.INVISIBLE);

		// When the user has both badges, only the company badge shows. The V badge becomes
		// INVISIBLE, so the row width stays the same.
		if (vAuth == 1 && machAuth) {
      vipImageView.setVisibility(View.INVISIBLE);
		}

		// update user name
		userNameView.setText(displayName);
		// The colour depends on the member level, and levels above 0 also show the member icon.
		userNameView.setTextColor(User.UserColors.getLevelColor(memberLevel));
    memberVipImageView.setVisibility(memberLevel > 0 ? View.VISIBLE : View.GONE);

		// update city and company name
		cityIndustryView.setText(buildIdentityLabel(getMainActivity()));
		// parseProfile always resets jobPrefix to "", so with this data the job line shows the job
		// alone.
		companyView.setText(company);

		// update company and job
		if (StringUtils.isNotEmpty(jobPrefix)) { // set job with prefix if not
																							// empty
			jobView.setText(jobPrefix + "  " + job);
		} else { // set job only
			jobView.setText(job);
		}

		// The badge image is scaled to avatarSize, which is 17dp converted to pixels in onCreate.
		if (!TextUtils.isEmpty(userTypePic)) {
			userTypeView.setVisibility(View.VISIBLE);
      FrescoUtils.loadImageScaledToHeight(userTypeView, userTypePic, avatarSize);
		} else {
			userTypeView.setVisibility(View.GONE);
		}

		// IdentityTypeViewHelper draws the identity type into identityView. The last argument is
		// passed as -1.
		IdentityTypeViewHelper.setIdentityType(identityView, identityType, -1);
	}
	@ViewInject(R.id.lable_user_type)
	public SimpleDraweeView userTypeView;

  @ViewInject(R.id.ln_bt_add_contact)
  public View addContactButton;


	//-------------------------------------------------------------------------------------
	// callback
	//-------------------------------------------------------------------------------------

	private int tabCount = 1;
	/**
	 * Tab title mapped to tab activity class. LinkedHashMap keeps insertion order, and that order
	 * is the left-to-right order of the tab slots.
	 */
	private LinkedHashMap<String, Class> tabClasses = new LinkedHashMap<String, Class>();
	/**
	 * Ensures the default-tab rules in setupTabs run only for the first profile shown. Later
	 * reloads keep the tab the user picked.
	 */
	private boolean firstLoad = true;

	/**
	 * Rebuilds the tab list from the current profile and picks the selected tab. The order is:
	 * optional news tab, optional trade tab, then friends and contact information, which are
	 * always present. So there are two to four tabs. The method is called on every refreshView,
	 * including the cached and network passes of the same load.
	 */
	private synchronized void setupTabs() {
		// The placeholder EmptyActivity is started under the id "empty" before the tabs are reset.
		getLocalActivityManager().startActivity("empty", new Intent(this, EmptyActivity.class));
		// Cleared first so tabs that no longer apply, such as news after the count drops to 0,
		// disappear.
		tabClasses.clear();

		// 动态Tab
		if (newsCount > 0) {
			tabClasses.put("动态", UserSignatureNewsListActivity.class);
		}
		// 买卖Tab
		if (StringUtils.isNotEmpty(supplyInfo) || StringUtils.isNotEmpty(demandInfo) || StringUtils.isNotEmpty(recruitInfo) || productCount > 0 || purchaseListCount > 0) {
			tabClasses.put("买卖", UserProfileBuySaleActivity.class);
		}
		// 人脉列表
		tabClasses.put("人脉", UserFriendsListActivity.class);
		// 联系方式
		tabClasses.put("联系方式", UserProfileBasicInfomationActivity.class);

		// Read by getTabCount, which replaces the initial value of 1 once a profile has been
		// shown.
		tabCount = tabClasses.size();

		// Titles must be filled before resetTabs and the get*TabIntent methods, because those
		// methods look up classes by the title text of each slot.
		fillTabTitles();

		resetTabs();

		// Restores the tab the user last chose by title, not by position. For example, if the news
		// tab appears on reload, "人脉" moves from slot 1 to slot 2 and is still selected.
		if (StringUtils.isNotEmpty(selectedTabTitle)) {
			int index = 0;
			boolean tabFind = false;

			for (String key : tabClasses.keySet()) {

				// Indices are counted from 1 to match the slot numbers.
				index++;
				if (key.equals(selectedTabTitle)) {
					selectedTab = index;
					tabFind = true;
					break;
				}
			}

			// If the remembered title is gone from the new tab set, selection falls back to the
			// first slot.
			if (!tabFind) {
				selectedTab = 1;
			}
		}

		// This block runs after the title match, so on the first load its choices take priority.
		if(firstLoad) {
			firstLoad = false;
			// With neither news nor trade the tabs are "人脉" and "联系方式", so slot 2 opens the
			// contact information by default.
			if(newsCount <= 0 && StringUtils.isEmpty(supplyInfo) && StringUtils.isEmpty(demandInfo) && StringUtils.isEmpty(recruitInfo) && purchaseListCount <= 0
			    && productCount <= 0) {
				selectedTab = 2;
			}
			// 从商机或产品详情进入时，定位到买卖tab
			if(TakeBusinessDetailActivity.class.getName().equals(getPACN()) || ProductDetailActivity.class.getName().equals(getPACN())){
				// Screens opened from a business or product detail page land on whichever slot
				// holds "买卖". If there is no trade tab, the earlier choice stands.
				if("买卖".equals(tab1TextView.getText().toString())) {
					selectedTab = 1;
				}else if("买卖".equals(tab2TextView.getText().toString())){
					selectedTab = 2;
				}
			}
		}

		// -1 can never equal a 1-based slot index, so updateTabs sees the selection as new.
		lastSelectedTab = -1;
		updateTabs();
	}

	/**
	 * Clears and hides all four slots, then gives each map key the first slot whose title is still
	 * empty. A slot left without a key stays hidden. The method relies on every key being a
	 * non-empty title; an empty one would be written again by the next key.
	 */
	private void fillTabTitles() {
		tab1TextView.setText("");
		tab1View.setVisibility(View.GONE);
		tab2TextView.setText("");
		tab2View.setVisibility(View.GONE);
		tab3TextView.setText("");
		tab3View.setVisibility(View.GONE);
		tab4TextView.setText("");
		tab4View.setVisibility(View.GONE);

		if (!tabClasses.isEmpty()) {
			for (String key : tabClasses.keySet()) {

				if (StringUtils.isEmpty(tab1TextView.getText().toString())) {
					tab1TextView.setText(key);
					tab1View.setVisibility(View.VISIBLE);
					continue;
				}

				if (StringUtils.isEmpty(tab2TextView.getText().toString())) {
					tab2TextView.setText(key);
					tab2View.setVisibility(View.VISIBLE);
					continue;
				}

				if (StringUtils.isEmpty(tab3TextView.getText().toString())) {
					tab3TextView.setText(key);
					tab3View.setVisibility(View.VISIBLE);
					continue;
				}
				if (StringUtils.isEmpty(tab4TextView.getText().toString())) {
					tab4TextView.setText(key);
					tab4View.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the launch intent for one tab and starts that tab's activity if it is not running
	 * yet. The extras depend on which activity the class is. A null class, which comes from a slot
	 * without a title, returns null and has no side effects.
	 */
	private Intent createTabIntent(Class<?> tabClass, boolean selected) {
		Intent intent;
		if (tabClass == null) {
			intent = null;
		} else {
			intent = new Intent(getMainActivity(), tabClass);
			// An analytics event is logged each time an intent for this tab is built.
			if (UserSignatureNewsListActivity.class.getName().equals(tabClass.getName())) {
				intent.putExtra("extra_friendUid", friendUid);
				AnalyticsTracker.onEvent(getMainActivity(), "profile_StatusTabClick_V201", "profile页面_点击动态tab");
			} else if (UserProfileBuySaleActivity.class.getName().equals(tabClass.getName())) {
				// The trade tab gets the whole Result object as a string, so it can read the
				// supply, demand and product data itself.
				JSONObject userProfile = this.profileJson;
				intent.putExtra("extra_user_profile",
				    !(userProfile instanceof JSONObject) ? userProfile.toString() : NBSJSONObjectInstrumentation.toString(userProfile));
				AnalyticsTracker.onEvent(getMainActivity(), "profile_TradeListTabClick_V201", "profile页面_点击买卖tab");
			} else if (UserFriendsListActivity.class.getName().equals(tabClass.getName())) {
				// Extras are attached only once the uid is known. Otherwise the intent goes out
				// without them.
				if (friendUid != -1L) {
					intent.putExtra("extra_friendUid", friendUid);
					intent.putExtra("EXTRA_HIDE_CONTENT", false);
					AnalyticsTracker.onEvent(getMainActivity(), "profile_FriendsListTabClick_V201", "profile页面_点击人脉tab");
				}
			} else if (UserProfileBasicInfomationActivity.class.getName().equals(tabClass.getName())) {
				// Copies every extra this activity was launched with, then adds the profile and
				// the card-exchange state on top. Those two keys therefore always reflect the
				// current values.
				intent.putExtras(getIntent());
				JSONObject userProfile = this.profileJson;
				intent.putExtra("extra_user_profile",
				    !(userProfile instanceof JSONObject) ? userProfile.toString() : NBSJSONObjectInstrumentation.toString(userProfile));
				// Passes the current flags at build time. A tab already started keeps the flags it
				// was launched with.
				intent.putExtra("extra_cardExchange", cardExchange);
				intent.putExtra("extra_boolean_card_exchange_is_processed", cardExchangeProcessed);
				AnalyticsTracker.onEvent(getMainActivity(), "profile_ContactInformationTabClick_V201", "profile页面_点击联系TA tab");
			}
			// Avoids starting a second instance when the same tab intent is requested again.
			if (!isTabActivityStarted(intent)) {
				startTabActivity(intent);
			}
			// Rebuilds the navigation bar after the tab work so the title and "more" button belong
			// to this profile.
			postNavControlsInvalidate();
		}
		return intent;
	}

	/**
	 * Class for slot 1. It keeps its default until setupTabs fills tabClasses, and afterwards
	 * holds the last class looked up for that slot.
	 */
	private Class signatureTabClass = UserSignatureNewsListActivity.class;

	/**
	 * Looks up the activity for slot 1 from the title shown in that slot. An unknown title yields
	 * a null class and so a null intent.
	 */
	@Override
	public Intent getFirstTabIntent(boolean selected) {

		if (!tabClasses.isEmpty()) {
			// A slot whose title is "" finds no entry and stores null here.
			signatureTabClass = tabClasses.get(tab1TextView.getText().toString());
		}

	  return createTabIntent(signatureTabClass, selected);
  }

	/**
	 * Builds a label in the form 【city•industry】. For example, "上海" with a known industry name
	 * gives 【上海•name】. With no city the result is 【name】, and an unknown code uses
	 * R.string.text_other. The label is also kept in identityText.
	 */
	public String buildIdentityLabel(Context context) {
		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(personIuCode);
		identityText = "【";
		if (StringUtils.isNotEmpty(city)) {
			identityText += city;

			identityText += "•";
		}

		// The code lookup may return null, which covers codes that match no industry.
		if (industryUniteCode != null) {
			identityText += industryUniteCode.name;
		} else {
			identityText += context.getString(R.string.text_other);
		}
		identityText += "】";

		return identityText;
	}

	/**
	 * Keeps the title of the newly selected slot so the next setupTabs can select the same tab
	 * even if positions change. Indices outside 1 to 4 leave the title as it was.
	 */
	@Override
	public void onTabChanged(int tabIndex, boolean selected) {
		super.onTabChanged(tabIndex, selected);
		this.currentTabIndex = tabIndex;
		if (currentTabIndex == 1) {
			selectedTabTitle = tab1TextView.getText().toString();
		} else if (currentTabIndex == 2) {
			selectedTabTitle = tab2TextView.getText().toString();
		} else if (currentTabIndex == 3) {
			selectedTabTitle = tab3TextView.getText().toString();
		} else if (currentTabIndex == 4) {
			selectedTabTitle = tab4TextView.getText().toString();
		}

	}

	/**
	 * Returns 1 until the first setupTabs, then the number of tabs actually built.
	 */
	@Override
	protected int getTabCount() {
		return tabCount;
	}

	/**
	 * Default class for slot 2. The same lookup rules apply as for slot 1.
	 */
	private Class tradeTabClass = UserProfileBuySaleActivity.class;

	@Override
	protected Intent getSecondTabIntent(boolean selected) {
		if (!tabClasses.isEmpty()) {
			tradeTabClass = tabClasses.get(tab2TextView.getText().toString());
		}

	  return createTabIntent(tradeTabClass, selected);
  }

	/**
	 * Default class for slot 3. The same lookup rules apply as for slot 1.
	 */
	private Class friendsTabClass = UserFriendsListActivity.class;

	@Override
	protected Intent getThirdTabIntent(boolean selected) {
		if (!tabClasses.isEmpty()) {
			friendsTabClass = tabClasses.get(tab3TextView.getText().toString());
		}
	  return createTabIntent(friendsTabClass, selected);
  }


  /**
   * Returns RESULT_OK with the user's uid only when this user's news is currently banned.
   * Otherwise the activity finishes without setting a result.
   */
  public void finishWithResult(){
    if(newsBanned == 1){
      Intent data = new Intent();
      data.putExtra(uidExtraKey, friendUid);
      setResult(Activity.RESULT_OK, data);
    }

    finish();
  }
	/**
	 * Default class for slot 4. The same lookup rules apply as for slot 1.
	 */
	private Class infoTabClass = UserProfileBasicInfomationActivity.class;

	@Override
	protected Intent getFourthTabIntent(boolean selected) {
		if (!tabClasses.isEmpty()) {
			infoTabClass = tabClasses.get(tab4TextView.getText().toString());
		}

	  return createTabIntent(infoTabClass, selected);
  }

	/**
	 * True once profile data is on screen from the disk cache or has been saved to it. While true,
	 * profileCallback skips the loading dialog.
	 */
	private boolean loadedFromCache;

	/**
	 * Left navigation button. It leaves through finishWithResult so the ban result reaches the
	 * caller.
	 */
	public final View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
      finishWithResult();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * Title of the last tab the user selected, used by setupTabs to restore it. It stays null
	 * until a tab changes.
	 */
	private String selectedTabTitle;
	/**
	 * 1-based index of the currently selected slot.
	 */
	private int currentTabIndex;

	/** 更多操作 */
  private final View.OnClickListener moreActionListener = new View.OnClickListener() {
    // Set on each click and read by the dialog's item handler. It must match the items array that
    // was shown, because item indices differ between the two layouts.
    boolean showDeleteOption = false;

    // Builds the more-actions menu for the current state. The first item toggles news banning and
    // the last cancels. The delete item is added only for friends or contacts, which shifts report
    // and share down by one.
    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);

      // Friends and address-book contacts (contactsState 1) can be deleted. Others only get ban,
      // report, share and cancel.
      showDeleteOption = (isFriend || contactsState == 1);
      String newsBanString;
      if (newsBanned == 0) {
        newsBanString = "屏蔽TA的动态";
      } else {
        newsBanString = "取消屏蔽TA的动态";
      }
      String[] items;

      if (showDeleteOption) {
        items = new String[] { newsBanString, getString(R.string.text_delete_contact), getString(R.string.text_report_contact), getString(R.string.text_share_contact_with_email),
            getString(R.string.text_cancel) };
      } else {
        items = new String[] { newsBanString, getString(R.string.text_report_contact), getString(R.string.text_share_contact_with_email), getString(R.string.text_cancel) };
      }
      // The dialog uses the main activity as its context, as do the other dialogs on this screen.
      new AlertDialog.Builder(getMainActivity()).setTitle(R.string.text_more_action).setItems(items, new DialogInterface.OnClickListener() {

        // Calls the delete listener directly. That listener asks for confirmation before anything
        // is sent.
        void deleteContact() {
          AnalyticsTracker.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 删除联系人");
          AnalyticsTracker.onEventCount(UserProfileActivity.this, "DeleteContacts");
          deleteContactListener.onClick(v);
        }

        void reportContact() {
          AnalyticsTracker.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 举报联系人");
          reportContactListener.onClick(v);
        }

        // Opens an email composer holding a short introduction of this user. The text is "name,
        // company job " followed by two fixed paragraphs, with empty parts and their spaces left
        // out.
        void shareByEmail() {
          AnalyticsTracker.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数 - 邮件分享联系人");
          AnalyticsTracker.onEventCount(UserProfileActivity.this, "ShareContacts");

          StringBuffer sb = new StringBuffer();
          sb.append(displayName);
          sb.append(", ");
          if (company != null && company.length() > 0) {
            sb.append(company);
            sb.append(" ");
          }
          if (jobPrefix != null && jobPrefix.length() > 0) {
            sb.append(jobPrefix);
            sb.append(" ");
          }
          if (job != null && job.length() > 0) {
            sb.append(job);
            sb.append(" ");
          }

          sb.append("\n\n").append(getString(R.string.text_my_good_friend_you_know_both_sides_should_have_help)).append("\n\n").append(
              getString(R.string.text_starup_now_join_us)).append("\n\n");

          // The message/rfc822 type limits the chooser to email apps. The empty To and Cc arrays
          // leave the recipients for the user to enter.
          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("message/rfc822");
          sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
          sendIntent.putExtra(Intent.EXTRA_CC, new String[] {});
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_a_friend_give_you_referrals));

          sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

          // If no app can send email, a toast is shown instead of crashing.
          try {
            getMainActivity().startActivity(sendIntent);
          } catch (android.content.ActivityNotFoundException ex) {
            getActivityHelper().showToast(R.string.text_can_not_open_email);
          }
        }

        /** 切换屏蔽状态 */
        void toggleNewsBlock() {
          // Sends the opposite of the current ban state. newsBanned changes only after the server
          // reports success, so a failed call leaves the menu label and the back result unchanged.
          if (newsBanned == 1) {//取消屏蔽
            getAppService().cancelBanUserNews(friendUid, new JsonCallback() {
              public void handleResult(ApiResponse result, ResponseInfo responseInfo) throws Exception {
                if (result.isSuccess()) {
                  newsBanned = 0;
                  getActivityHelper().showToastText("取消屏蔽成功");
                } else if (StringUtils.isNotEmpty(result.message)) {
                  getActivityHelper().showToastText(result.message);
                } else {
                  getActivityHelper().showToastText("取消屏蔽失败");
                }
              }

              @Override
              public void onError(Exception e) {
                getActivityHelper().handleException(e);
              }

              @Override
              public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                handleResult((ApiResponse) result, responseInfo);
              }
            });
          } else {// 屏蔽动态
            // A statistics event is recorded when a ban is requested, before the server replies.
            // Unbanning records none.
            getAppService().addStatisticsEvent("click_banUserNews", "屏蔽TA的动态使用次数", 0, 0L, 0, null, null);
            getAppService().banUserNews(friendUid, new JsonCallback() {
              public void handleResult(ApiResponse result, ResponseInfo responseInfo) throws Exception {
                if (result.isSuccess()) {
                  getActivityHelper().showToastText("屏蔽成功");
                  newsBanned = 1;
                } else if (StringUtils.isNotEmpty(result.message)) {
                  getActivityHelper().showToastText(result.message);
                } else {
                  getActivityHelper().showToastText("屏蔽失败");
                }
              }

              @Override
              public void onError(Exception e) {
                getActivityHelper().handleException(e);
              }

              @Override
              public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                handleResult((ApiResponse) result, responseInfo);
              }
            });
          }
        }

        // The index given by which maps to the items array built for this click. With delete
        // shown: 0 ban, 1 delete, 2 report, 3 share, 4 cancel. Without it: 0 ban, 1 report, 2
        // share, 3 cancel.
        @Override
        public void onClick(DialogInterface dialog, int which) {
          AnalyticsTracker.onEvent(getApplicationContext(), "NetworkingProfile", "更多点击数");

          if (showDeleteOption) {
            switch (which) {
              case 0:
                toggleNewsBlock();
                break;
              case 1:
                deleteContact();
                break;
              case 2:
                reportContact();
                break;
              case 3:
                shareByEmail();
                break;
              case 4:
                dialog.dismiss();
                break;
              default:
                break;
            }
          } else {

            switch (which) {
              case 0:
                toggleNewsBlock();
                break;
              case 1:
                reportContact();
                break;
              case 2:
                shareByEmail();
                break;

              case 3:
                dialog.dismiss();
                break;
              default:
                break;
            }
          }
        }
      }).show();
      NBSEventTraceEngine.onClickEventExit();
    }
  };

	/** 删除联系人监听器 */
  private final View.OnClickListener deleteContactListener = new View.OnClickListener() {

    // Asks for confirmation, then deletes the friend on the server. On success the screen closes,
    // because the profile no longer applies in the same way.
    @Override
    public void onClick(View v) {
      new AlertDialog.Builder(getMainActivity()).setTitle("删除联系人").setMessage("删除该联系人后，你们将不能查看相互的网络动态，你真的要删除TA吗？").setPositiveButton(R.string.text_delete,
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // onStart shows the loading dialog. onComplete and handleResult both dismiss it.
              getAppService().deleteFriend(friendUid, new JsonCallback() {
                public void handleResult(ApiResponse result, ResponseInfo responseInfo) throws Exception {
                  getActivityHelper().dismissLoadingDialog();

                  if (result.isSuccess()) {
                    //从通讯录中删除该联系人
                    getCurrentUser().removeContactUid(friendUid);
                    // Other screens learn through the event bus that this user is no longer a
                    // friend.
                    EventBus.getDefault().post(new FriendStateChangedEvent(false));
                    // finish goes through the handler, so it runs after this callback has
                    // returned.
                    mHandler.post(confirmRunnable);
                  } else if (StringUtils.isNotEmpty(result.message)) {
                    getActivityHelper().showToastText(result.message);
                  } else {
                    getActivityHelper().showToastText("删除失败");
                  }
                }

                @Override
                public void onStart() {
                  getActivityHelper().showLoadingDialog();
                }

                @Override
                public void onComplete() {
                  getActivityHelper().dismissLoadingDialog();
                }

                @Override
                public void onError(Exception e) {
                  getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
                  handleResult((ApiResponse) result, responseInfo);
                }
              });
            }
          }).setNegativeButton(R.string.text_cancel, DialogClickListeners.DISMISS).show();
    }
  };
	/**
	 * Closes the screen once a deletion has succeeded.
	 */
	final Runnable confirmRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	/** 弹出报告联系人监听器 */
	private final View.OnClickListener reportContactListener = new View.OnClickListener() {
		// Opens the report screen for this user. Report type 1 is passed along with the uid and
		// display name.
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			AnalyticsTracker.onEvent(UserProfileActivity.this, "ReportContacts", "人脉profile中举报点击数");
			Intent reportIntent = new Intent(getMainActivity(), ReportContactActivity.class);
			reportIntent.putExtra("extra_contactUid", friendUid);
			reportIntent.putExtra("extra_contactName", displayName);
			reportIntent.putExtra("extra_reportType", 1);
			startActivity(reportIntent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Handles every profile request from this screen. It is also the Runnable that redraws the
	 * screen, so parsing happens in the callback and the view work is posted to mHandler. The same
	 * object serves the initial load, the reloads after a card exchange, and the
	 * cached-then-network sequence.
	 */
	final ServiceCallback<JSONObject> profileCallback = new JsonCallback() {

		@Override
		public void onStart() {
			// When cached data is already on screen, the network refresh runs without a blocking
			// loading dialog.
			if(!loadedFromCache) {
				getActivityHelper().showLoadingDialog();
			}
		}

    // Parses first, then decides whether to redraw or close. Parsing the empty profile of a
    // missing user still updates fields, which the closing screen never shows.
    public void handleResult(JSONObject result, ResponseInfo responseInfo) throws Exception {
			getActivityHelper().dismissLoadingDialog();

			parseProfile(result);

			// parseProfile stores the shared EMPTY_JSONOBJECT when "Profile" is missing, so the
			// identity check and the length check both catch that case.
			if (profile == null || profile == JSONUtils.EMPTY_JSONOBJECT || profile.length() == 0) {
				mHandler.post(userNotExistsRunnable);
			} else {
				mHandler.post(this);
			}

      // Only fresh, cacheable network data is written, under the friendUid that parseProfile may
      // just have set. Later loads then show it at once without a dialog.
      if(responseInfo.fromNetwork && responseInfo.cacheable) {
        getFileDiskCacheHelper().saveProfileCache(friendUid, responseInfo.data);
				loadedFromCache = true;
      }
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleException(e);
		}

		@Override
		public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
			handleResult((JSONObject) result, responseInfo);
		}

		// Posted by handleResult. It redraws the screen from the freshly parsed fields.
		@Override
		public void run() {
			refreshView();
		}

		// Shows the not-exists toast and closes the screen.
		final Runnable userNotExistsRunnable = new Runnable() {

			@Override
			public void run() {
				getActivityHelper().showToast(R.string.tips_user_not_exists);

				finish();
			}
		};
	};

	/**
	 * Redraws the whole screen from the parsed fields. The order matters: rows are hidden before
	 * bindActionButtons chooses one, and tabs are rebuilt before the header height is measured.
	 */
	public void refreshView() {

		// contentLayout starts INVISIBLE in onCreate, so nothing half-filled is shown before the
		// first profile.
		if(contentLayout.getVisibility() == View.INVISIBLE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		hideAllActionViews();

		bindProfileViews();

		setupTabs();

		// Runs after setupTabs, so the card-exchange flags passed to the contact-information tab
		// match what the action row shows.
		bindActionButtons();

		if (isSelf) {
			bindSelfNavigation();
		}
		adjustContentMargin();
	}

	/**
	 * Measures the header, trying the measured height, then the laid-out height, then a forced
	 * unspecified measure, and finally the height again. Any value of 1 or less counts as not
	 * measured yet. The result is used as a negative bottom margin on mainLayout.
	 */
	@SuppressWarnings("deprecation")
	private void adjustContentMargin() {
		contentHeight = topProfileInfoLayout.getMeasuredHeight();
		if(contentHeight <= 1) {
			contentHeight = topProfileInfoLayout.getHeight();
		}
		if (contentHeight <= 1) {
			// 0 as a MeasureSpec is UNSPECIFIED with size 0, so the header measures to its content
			// size before the first layout pass.
			topProfileInfoLayout.measure(0, 0);
			contentHeight = topProfileInfoLayout.getMeasuredHeight();
			if(contentHeight <= 1) {
				contentHeight = topProfileInfoLayout.getHeight();
			}
		}

        final RelativeLayout.LayoutParams bottomAreLayoutParams = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
        // Extends mainLayout below its parent by the header height. This is the same distance the
        // vertical scroll listener in onCreate scrolls mainLayout by.
        bottomAreLayoutParams.bottomMargin = -contentHeight;
        mainLayout.setLayoutParams(bottomAreLayoutParams);
	}

	/**
	 * Start callback handed to the add-contact button through its tag. It records the request
	 * locally and tells the list about it, then swaps the add row for the sent row and shows a
	 * confirmation dialog.
	 */
	final Runnable startLoadingRunnable = new Runnable() {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Recording the uid lets bindActionButtons and loadFailedRunnable show the sent state
			// on later redraws.
			getCurrentUser().addCardExchangeRequestUid(friendUid);
			EventBus.getDefault().post(new CardExchangeSentEvent(listPosition));
			addContactView.setVisibility(View.GONE);
			sendRequestSuccessView.setVisibility(View.VISIBLE);

			// The confirmation dialog is kept in loadingDialog so loadFailedRunnable can dismiss
			// it if the request then fails.
			loadingDialog = new AlertDialog.Builder(getMainActivity()).setMessage(R.string.card_exchange_sent_ok).setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS).show();
		}
	};

	/**
	 * Holds only the request-sent confirmation dialog that startLoadingRunnable created.
	 */
	AlertDialog loadingDialog;
	/**
	 * Failure callback for the add-contact button. It restores the add row or the sent row
	 * according to the local request record and closes the sent dialog if it is still showing.
	 */
	final Runnable loadFailedRunnable = new Runnable() {

		@Override
		public void run() {
			if (getCurrentUser().hasCardExchangeRequest(friendUid)) {
				addContactView.setVisibility(View.GONE);
				sendRequestSuccessView.setVisibility(View.VISIBLE);
			} else {
				addContactView.setVisibility(View.VISIBLE);
				sendRequestSuccessView.setVisibility(View.GONE);
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Success callback for the add-contact button. It marks the exchange handled and reloads the
	 * profile, so the action row reflects the new relationship. Nothing is requested once the
	 * activity is finishing.
	 */
	final Runnable loadSuccessRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				cardExchangeProcessed = true;
				getAppService().getUserProfile(friendUid, profileCallback, null);
			}
	  }
  };

	/**
	 * Picks the action row and wires its buttons. Friends and contacts get message and
	 * save-to-phone-book. Others get add-contact, or "request sent" if a request is recorded
	 * locally. A pending unprocessed card exchange replaces either row with accept and reject. For
	 * the user's own profile it does nothing, so every row stays hidden.
	 */
	public void bindActionButtons() {
		 if (!isSelf) {

			// Being in the address book (contactsState 1) is enough for the message row, even if
			// isFriend is false.
			if (isFriend || contactsState == 1) {
				sendMessageOrAddPhoneBookView.setVisibility(View.VISIBLE);
				addContactView.setVisibility(View.GONE);
        sendRequestSuccessView.setVisibility(View.GONE);
				acceptOrNotAcceptView.setVisibility(View.GONE);

				sendMessageView.setTag(R.id.tag_user_uid, friendUid);
				sendMessageView.setTag(R.id.tag_uname, displayName);
				// 聊天来源标记
				sendMessageView.setTag(R.id.tag_from, "myfriend_profile");
				sendMessageView.setTag(R.id.tag_isfriend, isFriend);
				sendMessageView.setOnClickListener(getJMessageChatActivityHelper().sendMessageClickListener);
				addPhoneBookView.setOnClickListener(saveContactListener);
				// This is posted on every redraw of a friend's profile, including both the cached
				// and the network pass.
				EventBus.getDefault().post(new FriendStateChangedEvent(true));
			} else {

				sendMessageOrAddPhoneBookView.setVisibility(View.GONE);
				acceptOrNotAcceptView.setVisibility(View.GONE);

				// The shared add-contact click listener takes all of its input from these tags.
				// The three runnables let it report start, failure and success back to this
				// screen.
				addContactButton.setTag(R.id.tag_user_uid, friendUid);
        addContactButton.setTag(R.id.tag_user_serverid, serverUid);
        addContactButton.setTag(R.id.tag_user_account, null);
				addContactButton.setTag(R.id.tag_uname, displayName);
				addContactButton.setTag(R.id.tag_message, null);
				addContactButton.setTag(R.id.tag_notification, false);
				addContactButton.setTag(R.id.tag_callback_start, startLoadingRunnable);
				addContactButton.setTag(R.id.tag_callback_failure, loadFailedRunnable);
				addContactButton.setTag(R.id.tag_callback_successful, loadSuccessRunnable);
				addContactButton.setTag(R.id.tag_personiucode, personIuCode);
				// Recommendation extras are attached only when both a nonzero type and a non-empty
				// param came with the intent.
				int fromMayKnowUserList_Type = getIntent().getIntExtra("extra___type_fromMayKnowUserList_Open", 0);
				String fromMayKnowUserList_Param = getIntent().getStringExtra("extra___param_fromMayKnowUserList_Open");
				if (fromMayKnowUserList_Type != 0 && StringUtils.isNotEmpty(fromMayKnowUserList_Param)) {
					// Adds to any map already on the tag instead of replacing it, so other attach
					// parameters survive.
					Object attachParamsTag = addContactButton.getTag(R.id.tag_attach_params);
					Map<String, String> attachParams;
					if (attachParamsTag == null) {
						attachParams = new HashMap<String, String>();
					} else {
						attachParams = (Map<String, String>) attachParamsTag;
					}
					attachParams.put("recType", String.valueOf(fromMayKnowUserList_Type));
					attachParams.put("param", String.valueOf(fromMayKnowUserList_Param));

					addContactButton.setTag(R.id.tag_attach_params, attachParams);
				}
				addContactButton.setOnClickListener(getActivityHelper().addContactClickListener);

				// A request already sent to this user, recorded by startLoadingRunnable, shows the
				// sent row instead of the add button.
				if (getCurrentUser().hasCardExchangeRequest(friendUid)) {
					addContactView.setVisibility(View.GONE);
					sendRequestSuccessView.setVisibility(View.VISIBLE);
				} else {
					addContactView.setVisibility(View.VISIBLE);
					sendRequestSuccessView.setVisibility(View.GONE);
				}
			}

			// Checked last, so a pending exchange overrides whichever row the branches above
			// chose.
			if (cardExchange && !cardExchangeProcessed) {
				sendMessageOrAddPhoneBookView.setVisibility(View.GONE);
				addContactView.setVisibility(View.GONE);
        sendRequestSuccessView.setVisibility(View.GONE);
				acceptOrNotAcceptView.setVisibility(View.VISIBLE);
				acceptRequestView.setOnClickListener(acceptRequestListener);
				notAcceptRequestView.setOnClickListener(rejectRequestListener);
			}
		} 
	}
	
	/**
	 * Accepts the exchange. The message row appears at once, before the reply. Result.message 0
	 * means success: the user is added as a friend locally, the list is told and the exchange is
	 * marked processed. The profile is reloaded on completion whatever the outcome, so the screen
	 * ends up matching the server.
	 */
	private final View.OnClickListener acceptRequestListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The row changes optimistically. The reload in onComplete corrects it if the request
			// did not succeed.
			sendMessageOrAddPhoneBookView.setVisibility(View.VISIBLE);
			acceptOrNotAcceptView.setVisibility(View.GONE);
			addContactView.setVisibility(View.GONE);
			// 1 is the accept answer sent to the service. The reject listener sends 2.
			getAppService().replyCardExchange(friendUid, 1, new JsonCallback() {

				public void handleResult(JSONObject result, ResponseInfo responseInfo) throws Exception {
					// A missing Result or message reads as -1 and is treated as failure.
					int message = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "message", -1);
					if (message == 0) {
						getCurrentUser().addFriendUid(friendUid);
						isFriend = true;
						EventBus.getDefault().post(new CardExchangeProcessedEvent(listPosition, true));
						cardExchangeProcessed = true;
					}
				}

				@Override
				public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
					handleResult(((JSONObject) result), responseInfo);
				}

				@Override
				public void onComplete() {
					getAppService().getUserProfile(friendUid, profileCallback, null);
				}

			});
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Rejects the exchange. The add row appears at once. On success, message 0 tells the list and
	 * marks the exchange processed. Unlike accept, it does not reload the profile.
	 */
	private final View.OnClickListener rejectRequestListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			sendMessageOrAddPhoneBookView.setVisibility(View.GONE);
			acceptOrNotAcceptView.setVisibility(View.GONE);
			addContactView.setVisibility(View.VISIBLE);
			
			// The first-disagree tip is shown once per current user. The flag is cleared and saved
			// straight away, under that user's uid.
			UserSharedPrefferencesConstant instance = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
			if (instance.mCardExchangeFirstDisagree) {
				new AlertDialog.Builder(getMainActivity()).setMessage(R.string.tips_card_exchange_disagree_not_connect_people).setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS).show()
				    .setCanceledOnTouchOutside(false);
				instance.mCardExchangeFirstDisagree = false;
				instance.saveInstance(getMainActivity(), getCurrentUser().uid);
			}

			getAppService().replyCardExchange(friendUid, 2, new JsonCallback() {

				public void handleResult(JSONObject result, ResponseInfo responseInfo) throws Exception {
					// A reply without Result or message counts as failure, leaving
					// cardExchangeProcessed false.
					int message = JSONUtils.getInt(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "message", -1);
					if (message == 0) {
						EventBus.getDefault().post(new CardExchangeProcessedEvent(listPosition, false));
						cardExchangeProcessed = true;
					}
				}

				@Override
				public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
					handleResult(((JSONObject) result), responseInfo);
				}

				@Override
				public void onComplete() {
				}

			});
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * Opens the edit screen for the current user's own profile.
	 */
	private final View.OnClickListener editProfileListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			startActivity(new Intent(getMainActivity(), MePersonalInformationEditActivity.class));
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Replaces the "more" button with an edit button and titles the screen "我". It must run after
	 * postNavControlsInvalidate, which sets the other-user buttons.
	 */
	public void bindSelfNavigation() {
		getNavigationBarHelper().titleText.setText("我");
		getNavigationBarHelper().rightButton.setText("编辑");
		getNavigationBarHelper().rightButton.setOnClickListener(editProfileListener);
	}

  /** 保存到通讯录 */
  private final View.OnClickListener saveContactListener = new View.OnClickListener() {
    // Opens the system insert-or-edit contact screen, filled with the name, up to three phones, up
    // to three emails, company, work address and job. Phones and emails are added only when their
    // privacy flag is 0, even if a member override filled the fields. If no contacts app handles
    // the intent, the error is only logged.
    @Override
    public void onClick(View v) {
      NBSEventTraceEngine.onClickEventEnter(v, this);
      AnalyticsTracker.onEvent(getApplicationContext(), "NetworkingProfile", "添加到通讯录点击数");
      AnalyticsTracker.onEventCount(UserProfileActivity.this, "SaveInformation");
      Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
      addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
      addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
      // Mobile, home and office numbers go into the primary, secondary and tertiary phone slots
      // with matching phone types.
      if (phoneVisibility == 0) {
        if (StringUtils.isNotEmpty(mobilePhone)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhone);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }

        if (StringUtils.isNotEmpty(homePhone)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, homePhone);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }

        if (StringUtils.isNotEmpty(officePhone)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, officePhone);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
      }

      // The first email is typed as work and the other two as other.
      if (emailVisibility == 0) {
        if (StringUtils.isNotEmpty(email)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }

        if (StringUtils.isNotEmpty(secondaryEmail)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, secondaryEmail);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
        }

        if (StringUtils.isNotEmpty(tertiaryEmail)) {
          addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, tertiaryEmail);
          addContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
        }
      }

      if(StringUtils.isNotEmpty(company)){
        addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
      }

      if(StringUtils.isNotEmpty(companyAddress)){
        addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, companyAddress);
        addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
      }
      if (StringUtils.isNotEmpty(job)) {
        addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job);
			}

			try {
				startActivity(addContactIntent);
			} catch (ActivityNotFoundException e) {
				LogUtils.printStackTrace(e);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Loads the profile, optionally showing the disk-cached copy first. With prepare true, a
	 * non-empty cache is parsed and drawn at once and loadedFromCache suppresses the network
	 * loading dialog. The network request always follows: by friendUid if known, otherwise by
	 * serverUid, and with neither the screen closes.
	 */
	public void loadProfile(boolean prepare) {
		if(prepare) {
			// The cache is keyed by friendUid, so a profile opened only by server id finds no
			// cache entry.
			JSONObject jsonObj = getFileDiskCacheHelper().getProfileCache(friendUid);
			loadedFromCache = JSONUtils.isNotEmpty(jsonObj);
			if(loadedFromCache) {
				 try {
					 parseProfile(jsonObj);
				    refreshView();
				 } catch (JSONException e) {
					 LogUtils.printStackTrace(e);
				 }
			}
		}

    // -1 is the "unknown" value both ids take when the intent lacks them.
    if (this.friendUid != -1L) {
			getAppService().getUserProfile(this.friendUid, profileCallback, getParentExtraSearchListResultBackStatisticsBean());
		} else if(this.serverUid != -1L){
			getAppService().getUserProfileByServerId(this.serverUid, profileCallback, getParentExtraSearchListResultBackStatisticsBean());
		} else {
			finish();
		}
	}

	/**
	 * The tab indicator bar stays visible.
	 */
	@Override
	protected boolean isTabIndicatorHidden() {
		// 不隐藏指标Tab条
		return false;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * Dialogs, tab intents and analytics on this screen use this activity as their context.
	 */
	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}

	/**
	 * When this message is dispatched, its runnable closes the profile screen.
	 */
	@Override
	public Message getSimpleLoadDialogCancelMessage() {
		return Message.obtain(mHandler, new Runnable() {

			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ban result is set before the default back handling runs, so the caller receives it.
	 */
	@Override
  public void onBackPressed() {
    finishWithResult();

    super.onBackPressed();
  }

	/**
	 * Reads the target user and the card-exchange state from the intent and prepares the tabs and
	 * views. Loading itself starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any work the base class does with
		// views sees this layout.
		super.setContentView(R.layout.activity_user_profile);
		super.onCreate(savedInstanceState);

		tab1View = findViewById(R.id.tab1);
		tab2View = findViewById(R.id.tab2);
		tab3View = findViewById(R.id.tab3);
		tab4View = findViewById(R.id.tab4);

		// The slot views are found before initTabs is called.
		initTabs();

		// "extra_uid" and "extra_serverid" both default to -1, which loadProfile treats as
		// unknown.
		friendUid = getIntent().getLongExtra("extra_uid", -1L);
    serverUid = getIntent().getLongExtra("extra_serverid", -1L);

		// If the caller passed no uid, this compares -1 with the current user's uid.
		isSelf = (friendUid == getCurrentUser().getUid());

		cardExchange = getIntent().getBooleanExtra("extra_cardExchange", false);
		listPosition = getIntent().getIntExtra("extra_position", 0);

		// The content stays hidden and the action rows stay off until refreshView has data to
		// show.
		contentLayout.setVisibility(View.INVISIBLE);
		hideAllActionViews();

    // Opens the edit screen straight away with request code 239. onActivityResult here only passes
    // the result on to the base class.
    if (getIntent().getBooleanExtra("extra_quickOpenMyProfileEdit", false)) {
      startActivityForResult(new Intent(getMainActivity(), MePersonalInformationEditActivity.class), 239);
    }

    // Vertical swipes in the pager slide mainLayout up or down by the header height, with 500
    // passed as the second argument. This matches the negative margin set in adjustContentMargin.
    viewPager.setVerticalScorllListener(new MyTouchViewPager.VerticalScrollListener() {

      @Override
      public void onVerticalScroll(boolean direction) {
        if(direction) {
          mainLayout.scrollUp(topProfileInfoLayout.getHeight(), 500);
        } else {
          mainLayout.scrollDown(topProfileInfoLayout.getHeight(), 500);
        }
      }
    });

		// Badge height is 17dp in pixels. For example, a display density of 2.0 gives 34.
		avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds the navigation bar and reloads the profile on every resume. Data is therefore
	 * refreshed after returning from edit, chat or report screens, starting from the cache.
	 */
	@Override
	protected void onResume() {
		super.onResume();

    postNavControlsInvalidate();

		// 读取数据
		loadProfile(true);

		// 设置自己Profile界面导航按钮
		if (isSelf) {
			bindSelfNavigation();
		}
	}

  /** 设置导航栏钮 */
  public final void postNavControlsInvalidate() {
    // The title is the display name or "" before any profile is parsed. bindProfileViews sets it
    // again later.
    getNavigationBarHelper().titleText.setText(StringUtils.isNotEmpty(displayName) ? displayName : "");
    // The bar is reset before the listeners and visibility below are applied, so nothing set
    // earlier remains.
    getNavigationBarHelper().reset();
    getNavigationBarHelper().leftButton.setOnClickListener(navClickListener);
    getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
    getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
    getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
    getNavigationBarHelper().rightButton.setText(R.string.text_more);
    getNavigationBarHelper().rightButton.setOnClickListener(moreActionListener);

    //设置自己Profile界面导航按钮
    if (isSelf) {
      // Runs last so the edit button replaces the "more" button on the user's own profile.
      bindSelfNavigation();
    }
  }

}
