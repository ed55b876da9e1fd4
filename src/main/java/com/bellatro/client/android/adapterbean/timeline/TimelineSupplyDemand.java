/*
 * Builds a supply and demand entry: the caption on the adapter bean with view type 7, the per-type
 * contents from events, and a tag combining city and industry name. state, id, city and the
 * industry code come straight from the top-level object. The industry code is resolved through
 * UserIndustryConstant to get the display name used in the tag.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineSupplyDemand extends TimelineItemBase{

	/** 状态，默认为-1 */
	public int state;
	/** ID，默认为-1 */
	public int id;

	/** 所在城市 */
	public String city;
	
	/** 所属行业代码 */
	public String personIndustryCode;
	
	/** 供应需求内容 招聘内容*/
	public String supplyContent,demandContent,recruitContent;
	
	/** 招聘工作类型 */
	public int recruitType;
	/** 标记码 */
	public int  markCode;
	public int bestCode;
	
	/** 城市与行业标签，如 [城市,行业] */
	public String tagInfo;
	
	// Constructors
	public TimelineSupplyDemand(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		// Missing state or id read as -1, while markCode and bestCode below default to 0.
		this.state = JSONUtils.getInt(jsonObj, "state", -1);
		this.id = JSONUtils.getInt(jsonObj, "id", -1);
		
		this.city = JSONUtils.getString(jsonObj, "city", "").trim();
		this.personIndustryCode = JSONUtils.getString(jsonObj, "personIUCode", "").trim();
		
		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");
		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");

		if(isBirthday) {
			userInfoBuilder.insert(0, "<img src='ic_birthday.png' />");
		}
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}

		appendCompanyAndJob(userInfoBuilder, mUserCompany, mUserJob);
		
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_update_supply_or_demand_info));

		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 7;
		}
		
		JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		int eventCount = jsonArray.length();
		// Each event fills the content slot for its type, and a later event of the same type
		// overwrites an earlier one. Unknown types are ignored, recruitType defaults to 0, and
		// slots with no event stay null.
		for(int index = 0;index < eventCount;index++) {
			JSONObject jsonEvent = jsonArray.optJSONObject(index);
			int type = JSONUtils.getInt(jsonEvent, "type", -1); // 0、供应，1、需求，2、招聘
			String content = JSONUtils.getString(jsonEvent, "content", "");
			switch(type) {
			case 0 :// 供应
				supplyContent = content;
				break;
			case 1 :// 需求
				demandContent = content;
				break;
			case 2 :// 招聘
				recruitContent = content;
				recruitType = JSONUtils.getInt(jsonEvent, "recruitType", 0);
				break;
			}
		}
		
		this.markCode = JSONUtils.getInt(jsonObj, "markCode", 0);
		this.bestCode = JSONUtils.getInt(jsonObj, "bestCode", 0);
		
		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(personIndustryCode);
		
		// For city X and a code resolving to name Y, the tag is [X,Y]; with no city it is [Y]. An
		// unresolved code uses the text_other string in place of the name. The whole tag is
		// cleared afterwards when city and code fail the StringUtils.isEmpty check.
		this.tagInfo = "[";
		if(StringUtils.isNotEmpty(city)) {
			this.tagInfo += city;
			this.tagInfo += ",";
		}
		if(industryUniteCode != null) {
			this.tagInfo += industryUniteCode.name;
		} else {
			this.tagInfo += context.getString(R.string.text_other);
		}
		this.tagInfo += "]";
		
		if(StringUtils.isEmpty(city,personIndustryCode)) {
			this.tagInfo = "";
		}
	}
}
