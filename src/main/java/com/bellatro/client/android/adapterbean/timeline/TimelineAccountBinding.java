/*
 * Builds the captions for a timeline entry reporting that a user bound an external account. Each
 * event's source code is recorded in sourceTypes. Code 0 sets sinaBound and code 1 sets
 * linkedinBound, and when neither flag is set Sina is assumed. The Sina caption goes onto the
 * adapter bean, while the LinkedIn caption is kept on this object in linkedinText and
 * linkedinSpanned. One StringBuilder is reused for both captions.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineAccountBinding extends TimelineItemBase {

	public final ArrayList<Integer> sourceTypes = new ArrayList<Integer>();
	
	
	public boolean sinaBound;
	
	public boolean linkedinBound;
	
	public String linkedinText;
	
	public Spanned linkedinSpanned;

	// Constructors
	public TimelineAccountBinding(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		final String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");
		
		sinaBound = false;
		linkedinBound = false;
		
		sourceTypes.clear();
		
		JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		final int count = jsonArray.length();
		for(int i = 0; i < count; i++){
			JSONObject jsonSinaSource = jsonArray.optJSONObject(i);
			// A missing source reads as -1; it is still stored in sourceTypes but sets neither
			// flag. For example, sources [1, -1] record both codes and set only linkedinBound.
			int source = JSONUtils.getInt(jsonSinaSource, "source", -1);
			sourceTypes.add(source);
			if(source == 0) {
				sinaBound = true;
			} else if(source == 1) {
				linkedinBound = true;
			}
		}
		
		/**没有平台信息时默认视为绑定了新浪微博，有平台信息时以平台信息为准*/
		if(!sinaBound && !linkedinBound) {
			sinaBound = true;
		}
		
		StringBuilder userInfo = new StringBuilder();
		if(sinaBound) {
			userInfo.append("<font color='" + userNameColor + "'>" + mUserName + "</font>");
			
			if (mUserVipLevel > 0) {
				userInfo.append(" <img src='ic_list_vip.png' />");
			}
			
			appendCompanyAndJob(userInfo, mUserCompany, mUserJob);

			userInfo.append(" ");
			userInfo.append(context.getString(R.string.text_trend_bind_sina_weibo));
			
			if (timelineAdapterBean != null) {
				timelineAdapterBean.mHtmlTextInfo = userInfo.toString();
				timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			}
			
		}
		
		if(linkedinBound) {
			// The builder may still hold the Sina caption, so it is emptied first. When Sina is
			// also bound, the LinkedIn text is only the binding string with no name prefix. When
			// LinkedIn stands alone, the name, VIP icon, company and job prefix is rebuilt.
			userInfo.delete(0, userInfo.length());
			
			// 仅领英
			if(!sinaBound) {
				userInfo.append("<font color='" + userNameColor + "'>" + mUserName + "</font>");
				
				if (mUserVipLevel > 0) {
					userInfo.append(" <img src='ic_list_vip.png' />");
				}

				appendCompanyAndJob(userInfo, mUserCompany, mUserJob);
				
				userInfo.append(" ");
			}
			
			userInfo.append(context.getString(R.string.text_trend_bind_linkedin));
			this.linkedinText = userInfo.toString();
			this.linkedinSpanned = Html.fromHtml(this.linkedinText,AdapterHtmlConfig.imageGetter, null);
		}

		// View type 6 is set whichever platforms were found.
		if (timelineAdapterBean != null) {
			timelineAdapterBean.mViewType = 6;
		}
		
	}
}
