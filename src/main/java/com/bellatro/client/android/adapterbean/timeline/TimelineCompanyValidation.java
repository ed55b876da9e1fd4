/*
 * Builds the caption for an entry announcing that a company passed validation. It joins the user's
 * name, VIP icon, company and job, then a formatted string into which the validated company name
 * is inserted in orange. The result is stored on the adapter bean with view type 22.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司认证通过的提示文案
 *
 */
public class TimelineCompanyValidation extends TimelineItemBase{

	/** 公司ID */
	public int companyId;
	
	/** 公司名称 */
	public String companyName;
	
	// Constructors
	public TimelineCompanyValidation(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);
		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");

		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		appendCompanyAndJob(userInfoBuilder, mUserCompany, mUserJob);
		
		userInfoBuilder.append(" ");
		
		JSONArray events = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		// Only the first event is read, and the name is passed to getString as a format argument
		// inside its own font tag. With no events the caption ends after the trailing space,
		// companyId stays 0 and companyName stays null; -1 appears only when an event lacks an id.
		if (JSONUtils.isNotEmpty(events)) {
			JSONObject json = events.optJSONObject(0);
			this.companyId = JSONUtils.getInt(json, "id", -1);
			this.companyName = JSONUtils.getString(json, "companyName", "").trim();
			userInfoBuilder.append(context.getString(R.string.text_trend_company_already_validate, "<font color='#FF7F32'>" + this.companyName + "</font>"));
		}
		
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 22;
		}
	}
}
