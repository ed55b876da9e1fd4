/*
 * Builds the caption for a card exchange entry: the acting user's name, then a joining word, then
 * every counterpart listed in events, then the exchanged text. The HTML and its Spanned go onto
 * the adapter bean with view type 1. Afterwards the first seven events also fill the numbered id
 * and avatar field pairs and userIds, in order. As a result userIds never holds more than seven
 * ids, while the caption may name more people.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineCardExchange extends TimelineItemBase{

	/** 前几位交换名片的人（最多七人） */
	public ArrayList<Long> userIds = new ArrayList<Long>();

	/** 头像第1个用户id */
	public long firstUserId;

	/** 头像第1个用户头像 */
	public String firstAvatar;

	/** 头像第2个用户id */
	public long secondUserId;

	/** 头像第2个用户头像 */
	public String secondAvatar;

		/** 头像第3个用户id */
	public long thirdUserId;

	/** 头像第3个用户头像 */
	public String thirdAvatar;

	/** 头像第4个用户id */
	public long fourthUserId;

	/** 头像第4个用户头像 */
	public String fourthAvatar;

		/** 头像第5个用户id */
	public long fifthUserId;

	/** 头像第5个用户头像 */
	public String fifthAvatar;

	/** 头像第6个用户id */
	public long sixthUserId;

	/** 头像第6个用户头像 */
	public String sixthAvatar;

		/** 头像第7个用户id */
	public long seventhUserId;

	/** 头像第7个用户头像 */
	public String seventhAvatar;

	// Constructors
	public TimelineCardExchange(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		
		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");

		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		
		if(isBirthday) {
			// Inserting at index 0 puts the birthday icon before the opening font tag, so it sits
			// ahead of the name and outside its colour.
			userInfoBuilder.insert(0, "<img src='ic_birthday.png' />");
		}
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		appendCompanyAndJob(userInfoBuilder,mUserCompany,mUserJob);
		
		// With no events, nothing is placed between this joining word and the exchanged text
		// appended after the loop.
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_and) + " ");
		
		int count = jsonArray.length();
		for(int i = 0; i < count; i++){
			final JSONObject jsonEvent = jsonArray.optJSONObject(i);
			final String uName = JSONUtils.getString(jsonEvent, "uName", "");
			
			final String company = JSONUtils.getString(jsonEvent, "company", "").trim();
			final String job = JSONUtils.getString(jsonEvent, "job", "").trim();
			
			
			// Counterpart names pass through TextValidator.stripHtml and are wrapped in the fixed
			// #FF7F32 colour, whatever their VIP level; their company and job are only trimmed.
			userInfoBuilder.append("<font color='#FF7F32'>" + TextValidator.stripHtml(uName) + "</font>");
			appendCompanyAndJob(userInfoBuilder,company,job);
			// The separator goes only between entries. With three events, commas follow entries 0
			// and 1, and none follows entry 2.
			if (i < count-1) {
				userInfoBuilder.append("<font color='#FF7F32'>, </font>");
			}
		}
		
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_card_is_exchanged));
		
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 1;
		}

		// Each slot is filled only when its event exists; a missing uid becomes -1 and a missing
		// avatar becomes an empty string. With count 3, slots one to three and three userIds are
		// set, and slots four to seven keep their defaults of 0 and null.
		if (count > 0) {
			JSONObject jsonEvent = jsonArray.optJSONObject(0);
			this.firstUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.firstAvatar = JSONUtils.getString(jsonEvent,"avatar", "").trim();
			this.userIds.add(this.firstUserId);
		}

		if (count > 1) {
			JSONObject jsonEvent = jsonArray.optJSONObject(1);
			this.secondUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.secondAvatar = JSONUtils.getString(jsonEvent, "avatar","").trim();
			this.userIds.add(this.secondUserId);
		}

		if (count > 2) {
			JSONObject jsonEvent = jsonArray.optJSONObject(2);
			this.thirdUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.thirdAvatar = JSONUtils.getString(jsonEvent, "avatar","").trim();
			this.userIds.add(this.thirdUserId);
		}

		if (count > 3) {
			JSONObject jsonEvent = jsonArray.optJSONObject(3);
			this.fourthUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.fourthAvatar = JSONUtils.getString(jsonEvent, "avatar","").trim();
			this.userIds.add(this.fourthUserId);
		}

		if (count > 4) {
			JSONObject jsonEvent = jsonArray.optJSONObject(4);
			this.fifthUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.fifthAvatar = JSONUtils.getString(jsonEvent, "avatar","").trim();
			this.userIds.add(this.fifthUserId);
		}

		if (count > 5) {
			JSONObject jsonEvent = jsonArray.optJSONObject(5);
			this.sixthUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.sixthAvatar = JSONUtils.getString(jsonEvent, "avatar","").trim();
			this.userIds.add(this.sixthUserId);
		}

		if (count > 6) {
			JSONObject jsonEvent = jsonArray.optJSONObject(6);
			this.seventhUserId = JSONUtils.getLong(jsonEvent, "uid", -1);
			this.seventhAvatar = JSONUtils.getString(jsonEvent,"avatar", "").trim();
			this.userIds.add(this.seventhUserId);
		}

	}

}
