/*
 * Builds the caption for a timeline entry reporting that a user sent an access application. The
 * inherited name, VIP level, company and job are read after super(context, jsonObj) runs and
 * joined as HTML. The result is stored on the adapter bean twice, as the raw HTML string and as a
 * Spanned parsed by Html.fromHtml, with view type 13.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public class TimelineAccessApplication  extends TimelineItemBase {

	// Constructors
	public TimelineAccessApplication(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");
		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		appendCompanyAndJob(userInfoBuilder, mUserCompany, mUserJob);
		
		userInfoBuilder.append(" ").append(context.getString(R.string.text_trend_access_application_v));

		// With a null bean the caption is built and then dropped, because nothing in this class
		// keeps it.
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 13;
		}
		
	}
}
