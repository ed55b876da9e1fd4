/*
 * Builds the caption for an entry reporting a QQ binding and stores it on the adapter bean with
 * view type 12. Each element of events adds its source code to sourceTypes, with -1 for a missing
 * code. The codes do not change the caption.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineQQBound extends TimelineItemBase {
	
	public final ArrayList<Integer> sourceTypes = new ArrayList<Integer>();

	// Constructors
	public TimelineQQBound(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		// The list is refilled here, so its order mirrors the events array element for element.
		sourceTypes.clear();
		
		JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		for(int i = 0; i < jsonArray.length(); i++){
			JSONObject jsonQQSource = jsonArray.optJSONObject(i);
			int source = JSONUtils.getInt(jsonQQSource, "source", -1);
			sourceTypes.add(source);
		}
		
		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");

		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		appendCompanyAndJob(userInfoBuilder,mUserCompany,mUserJob);
		
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_tencent_qq_binded));

		// With a null bean only sourceTypes is kept; the caption is built and then discarded.
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 12;
		}
	}
}
