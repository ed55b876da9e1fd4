/*
 * Click handler for add-contact buttons, with all its inputs carried as view tags: the target's
 * local id, server id, account, message, phone, industry code, purchase and bid ids, a toast flag,
 * and optional start, success and failure Runnables. onClick records analytics events chosen by
 * the hosting activity and stops users whose own profile lacks a name, company or job. It may show
 * a member-upgrade dialog instead of sending, and otherwise picks one of four friend-service calls
 * based on which identifiers are present. A shared JsonCallback turns the response's Message.Level
 * into a toast and posts the matching success or failure Runnable onto the clicked view.
 */
package com.bellatro.client.android.helper;

import android.view.View;
import android.widget.Toast;

import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.GroupInnerMemberListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MayKnowUserListActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.R;
import com.quadavik.SearchPeopleInnerListActivity;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.quadavik.app.takebusiness.CheckBusinessActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.db.ChatContactDao;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.db.UserDao;
import com.bellatro.client.android.dialog.MemberTipDialog;
import com.bellatro.client.android.dialog.UserDataDialog;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 加人脉事件点击监听器 */
@NBSInstrumented
class AddFriendClickListener implements View.OnClickListener {

	private final DialogClickListeners owner;

	/**
	 * @param dialogClickListeners
	 */
	AddFriendClickListener(DialogClickListeners dialogClickListeners) {
		owner = dialogClickListeners;
	}

	/**
	 * For list activities it reports the activity's own class name; for every other activity it
	 * reports the Base_Extra_ParentActivityClassName intent extra. The UserProfileActivity branch
	 * and the default branch read the same extra.
	 */
	final void trackParentPage() {
		if (owner.getActivity() instanceof AbstractListActivity) {
			String pageName = owner.getActivity().getClass().getName();
			trackAddFriendSource(pageName);
		} else if (owner.getActivity() instanceof UserProfileActivity) {
			String parentActivityClassName = owner.getActivity().getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
			trackAddFriendSource(parentActivityClassName);
		} else {
			String pageName = owner.getActivity().getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
			trackAddFriendSource(pageName);
		}
	}

	/**
	 * Only one combination records an event: the parent page is PurchaseDemandMessageListActivity
	 * and owner.currentActivity is a TakeBusinessDetailActivity. Empty names and all other pages
	 * record nothing.
	 */
	void trackAddFriendSource(String fromPageName) {
		if (!StringUtils.isEmpty(fromPageName)) {
			if (fromPageName.equals(PurchaseDemandMessageListActivity.class.getName())) {
				// 留言板
				if (owner.currentActivity instanceof TakeBusinessDetailActivity) {
					// 消息_采购需求_采购详情_加为人脉
					AnalyticsTracker.trackEvent(owner.getActivity(), "Message_PurchaseList_PurchaseDetailsPage_AddFriend_v170", "消息_采购需求_采购详情_加为人脉");
				}
			}
		}
	}

	@Override
	public void onClick(final View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// 消息内，谁看过我--点击添加人脉事件
		if (owner.getActivity() instanceof MyVisitorListActivity) {
			AnalyticsTracker.trackEvent(owner.getActivity(), "Click_xiaoxi_kanguowo_tianjiarenmai", "消息内谁看过我添加人脉点击");
		}

		if(owner.getActivity() instanceof CheckBusinessActivity){
			AnalyticsTracker.trackEvent(owner.getActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_AddFriend_v170", "买_我的采购列表_采购报价_报价详情_加为好友");
		}
		if(owner.getActivity() instanceof TakeBusinessDetailActivity){
			// On the detail screen, the tag_data tag names the page that opened it and chooses
			// between the my-offer event and the purchase-demand event. A missing tag falls to the
			// purchase-demand event.
			String pageName = (String) v.getTag(R.id.tag_data);
			if(MyTakeBusinessListActivity.class.getName().equals(pageName)){
				//卖_抢单报价_我的报价_我的报价详情_加为人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_AddFriend_v170", "卖_抢单报价_我的报价_我的报价详情_加为人脉");
			}else{
				//卖_抢单报价_采购需求_加为人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "Sell_PurchaseList_PurchaseDetailsPage_AddFriend_v170", "卖_抢单报价_采购需求_加为人脉");
			}
		}

		// By operator precedence this reads as (no Chinese name and no English name) or no company
		// or no job. A user with either name but no company or job is still stopped and shown the
		// profile dialog.
		if (StringUtils.isEmpty(owner.getCurrentUser().chineseName) && StringUtils.isEmpty(owner.getCurrentUser().englishName) || StringUtils.isEmpty(owner.getCurrentUser().company) || StringUtils.isEmpty(owner.getCurrentUser().job)) {
			UserDataDialog userDataDialog = new UserDataDialog(owner.getActivity(), owner.getActivity().getString(R.string.text_perfect_person_info_can_namecard_card_exchange));
			userDataDialog.show();
			// Each early return calls onClickEventExit to pair with the onClickEventEnter at the
			// top.
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		// -1 marks a missing id or server id. An id of 0 is also treated as absent by the lookups
		// and request selection below.
		long id = NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1);
		long serverId = NumberUtils.getLong(v.getTag(R.id.tag_user_serverid), -1);
		String account = StringUtils.getString(v.getTag(R.id.tag_user_account), null);
		String message = StringUtils.getString(v.getTag(R.id.tag_message), null);
		// Toasts stay on unless the tag_notification tag says otherwise.
		final boolean showToast = BooleanUtils.getBoolean(v.getTag(R.id.tag_notification), true);
		// 请求开始前调用的回调
		Runnable callbackStart = null;
		if (v.getTag(R.id.tag_callback_start) != null) {
			callbackStart = (Runnable) v.getTag(R.id.tag_callback_start);
		}
		final Runnable callbackSuccessful = v.getTag(R.id.tag_callback_successful) != null
				? (Runnable) v.getTag(R.id.tag_callback_successful) : null;
		final Runnable callbackFailure = v.getTag(R.id.tag_callback_failure) != null
				? (Runnable) v.getTag(R.id.tag_callback_failure) : null;
		String mobilePhone = StringUtils.getString(v.getTag(R.id.tag_mobile_phone), null);
		String personIUCode = StringUtils.getString(v.getTag(R.id.tag_personiucode), null);

		// 如果微商当前的用户身份和所添加的用户身份不同，需要提示升级
		if (StringUtils.isEmpty(personIUCode) && (id != 0 && id != -1)) {
			// 在用户表中获取对应用户的身份信息
			UserAdapterBean adapterBean = UserDao.findUser(id);
			// The lookup runs only when no industry code was tagged and id is a real local id. The
			// user table is tried first, then the current user's chat contacts. If neither has the
			// user, personIUCode stays empty and the upgrade check is skipped.
			if (adapterBean == null) {
				// 在联系人表中获取对应用户的身份信息
				adapterBean = ChatContactDao.findContact(owner.getCurrentUser().getChatUserId(), id);
			}
			if (adapterBean != null) {
				personIUCode = adapterBean.mPersonIUCode;
			}
		}

		// Friendship is checked by id, or by serverId when id is -1; an id of 0 is passed as is.
		// The result only chooses between the sent and already-friends toasts.
		final boolean addFriend = !owner.getCurrentUser().isFriend(id != -1 ? id : serverId);

		int purchaseId = NumberUtils.getInt(v.getTag(R.id.tag_purchase_id), -1);
		int bidId = NumberUtils.getInt(v.getTag(R.id.tag_bid_id), -1);

		// With no id, no server id and no account there is nothing to address, so only a toast is
		// shown.
		if (id == -1 && serverId == -1 && !StringUtils.isNotEmpty(account)) {
			Toast.makeText(owner.getActivity(), owner.getActivity().getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
		} else {
			// pageName comes from owner.currentActivity and selects both the analytics event below
			// and the request source later on.
			String pageName = owner.currentActivity.getClass().getName();
			// 标识帐号来源（主要是用于统计）
			if (SearchPeopleInnerListActivity.class.getName().equals(pageName)) {
				// 首页_综合搜索_人脉_点击加为人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "HP_Search_Contacts_Add_v1635", "首页_综合搜索_人脉_点击加为人脉");
			} else if (MyVisitorListActivity.class.getName().equals(pageName)) {
				// 首页_谁看过我_点击加为人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "HP_Browsing_Add_v1635", "首页_谁看过我_点击加为人脉");
			} else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(pageName)) {
				// 搜人脉_人脉搜索_点击加为人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "SC_Search_Add_v1635", "搜人脉_人脉搜索_点击加为人脉");
			} else if (CityUserListActivity.class.getName().equals(pageName)) {
				AnalyticsTracker.trackEvent(owner.getActivity(), "SC_Nearby_Add_v1635", "搜人脉_附近人脉_点击加为人脉");
			} else if (IndustryUserListActivity.class.getName().equals(pageName)) {
				AnalyticsTracker.trackEvent(owner.getActivity(), "SC_TradeContacts_Add_v1635", "搜人脉_行业人脉_点击加为人脉");
			} else if (GroupInnerMemberListActivity.class.getName().equals(pageName)) {
				AnalyticsTracker.trackEvent(owner.getActivity(), "SC_GroupMember_Add_v1635", "搜人脉_群成员_点击加为人脉");
			} else if (MayKnowUserListActivity.class.getName().equals(pageName)) {
				// 人脉_推荐人脉_点击添加人脉
				AnalyticsTracker.trackEvent(owner.getActivity(), "Contacts_Recommend_AddFriendsClick_V203", "人脉页面_推荐人脉_添加人脉");
			}
			// 响应请求回调
			JsonCallback jsonCallback = new JsonCallback() {

				public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject messageObject = JSONUtils.getJSONObject(response, "Message", null);
					// Success means Message.Level equals Success, ignoring case; a missing Message
					// or Level counts as failure.
					boolean succeed = "Success".equalsIgnoreCase(JSONUtils.getString(messageObject, "Level", null));
					if (showToast) {
						// 提示消息
						final int stringResId = succeed
								? (addFriend ? R.string.text_request_send_successful : R.string.text_has_been_friend)
								: R.string.text_request_send_failure;
						// The toast reads request-sent when the call succeeds for a non-friend,
						// already-friends when it succeeds for an existing friend, and
						// send-failure otherwise. It is posted to the view so it runs on the UI
						// thread.
						v.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(owner.getActivity(), stringResId, Toast.LENGTH_SHORT).show();
							}
						});
					}
					Runnable callback = succeed ? callbackSuccessful : callbackFailure;
					if (callback != null) {
						v.post(callback);
					}
				}

				/* 处理异常 */
				@Override
				public void onError(Exception e) {
					// Exceptions give no toast even when showToast is true; only the failure
					// Runnable, if tagged, runs.
					if (callbackFailure != null) {
						v.post(callbackFailure);
					}
				}

				/* 处理响应 */
				@Override
				public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResponse((JSONObject) response, responseInfo);
				}
			};

			// The upgrade tip applies only when a real local id is targeted, the current user is a
			// WeiShang with member == 0, and the target's industry code is known and not WeiShang.
			// In that case no request is sent and callbackStart does not run.
			if (id != -1 && id != 0 && owner.getCurrentUser().isWeiShang() && owner.getCurrentUser().member == 0 && StringUtils.isNotEmpty(personIUCode) && !UserIndustryConstant.isWeiShang(personIUCode)) {
				// 提示非会员微商需要升级
				new MemberTipDialog(owner, owner.getActivity()).setMessage(R.string.text_tips_member_weishang_is_add_other_industry_people).show();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// 发送请求前的回调
			if (callbackStart != null) {
				// Runs synchronously on the click thread, before any request is issued.
				callbackStart.run();
			}
			// Identifiers are tried in order: a local id other than 0 and -1, then serverId, then
			// account. At most one request is sent, and an id of 0 with no server id or account
			// sends none, even though callbackStart has already run.
			if (id != -1 && id != 0) {
				// 标记请求入口
				String source = null;
				// source marks recommendation entry points. It is recListAdd from the may-know
				// list itself, and recProfileAdd from a profile whose getPACN names that list;
				// otherwise it is null. The cast assumes currentActivity is an
				// AbstractBaseActivity.
				if (MayKnowUserListActivity.class.getName().equals(pageName)) {
					source = "recListAdd";
				} else if (UserProfileActivity.class.getName().equals(pageName) && MayKnowUserListActivity.class.getName().equals(((AbstractBaseActivity) owner.currentActivity).getPACN())) {
					source = "recProfileAdd";
				}
				Object tagObject = v.getTag(R.id.tag_attach_params);
				// Extra parameters come from tag_attach_params and are passed on unchanged;
				// without the tag they are null.
				Map attachParams = tagObject == null ? null : (Map) tagObject;

				owner.getFriendService().addFriendById(source, id, message, purchaseId, bidId, jsonCallback, attachParams);
			} else if (serverId != -1) {
				// When a server id comes with a phone tag, the request goes by phone number, with
				// an empty landline list and the current user's Chinese name. This path sends no
				// message, purchase id or bid id.
				if (StringUtils.isNotEmpty(mobilePhone)) {
					JSONArray mobilePhones = new JSONArray().put(mobilePhone);
					JSONArray landPhones = new JSONArray();
					owner.getFriendService().addFriendByPhones(mobilePhones, landPhones, owner.getCurrentUser().chineseName, jsonCallback);
				} else {
					owner.getFriendService().addFriendByServerId(serverId, message, purchaseId, bidId, jsonCallback);
				}
			} else if (StringUtils.isNotEmpty(account)) {
				owner.getFriendService().addFriendByAccount(account, message, purchaseId, bidId, jsonCallback);
			}
		}
		// Reached on every path that does not return early, including the empty-identifier toast,
		// closing the trace opened on entry.
		NBSEventTraceEngine.onClickEventExit();
	}
}
