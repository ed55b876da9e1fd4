/*
 * Builds a photo update entry. It first finishes the caption for the adapter bean, with view type
 * 8, before any image data is parsed. It then reads the image list, a preferred medium-size image
 * address, event info and image dimensions, each from its own JSON array. place and isTopNews are
 * read from the top-level object.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelinePhotoUpdate extends TimelineItemBase {

	/** 图片的列表 */
	final public ArrayList<String> imageUrls = new ArrayList<String>();
	
	/** 第一个有效图片地址 */
	public String lastImageUrl = "";

	/** 中等规格图片地址（由第一个有效图片地址得到），优先使用该地址加载图片 */
	public String middleImageUrl = "";

	/** 活动信息 */
	public String eventInfo;

	/** 图片宽，-1表示无效 */
	public int imageWidth;
	/** 图片高 */
	public int imageHeight;

	/** 地点，默认为0 */
	public int place;

	/** 是否首条信息（置顶） */
	public int isTopNews;

	// Constructors
	public TimelinePhotoUpdate(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);

		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");

		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font>");
		if (isBirthday) {
			userInfoBuilder.insert(0, "<img src='ic_birthday.png' />");
		}
		
		if (mUserVipLevel > 0) {
			userInfoBuilder.append(" <img src='ic_list_vip.png' />");
		}
		
		appendCompanyAndJob(userInfoBuilder,mUserCompany,mUserJob);
		
		userInfoBuilder.append(" " + context.getString(R.string.text_trend_update_daily_dynamic));

		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 8;
		}
		
		eventInfo = "";

		JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, "imgs", JSONUtils.EMPTY_JSONARRAY);
		// Every entry, empty ones included, goes into imageUrls. Only the first non-empty entry
		// sets lastImageUrl and middleImageUrl, because once middleImageUrl is non-empty the
		// condition fails for the rest.
		for (int i = 0; i < jsonArray.length(); i++) {
			String imageUrl = jsonArray.optString(i);
			imageUrls.add(imageUrl);
			if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isEmpty(middleImageUrl)) {
				lastImageUrl = imageUrl;
				if (StringUtils.isNotEmpty(lastImageUrl)) {
					if (lastImageUrl.endsWith("middle.jpg")) {
						middleImageUrl = lastImageUrl;
					} else {
						// The part from the last dot onward is replaced by middle.jpg; for
						// example, a/b.png becomes a/bmiddle.jpg. An address already ending in
						// middle.jpg, or one with no dot, is used unchanged.
						int lastIndex = lastImageUrl.lastIndexOf(".");
						if (lastIndex != -1) {
							middleImageUrl = lastImageUrl.substring(0, lastIndex) + "middle.jpg";
						} else {
							middleImageUrl = lastImageUrl;
						}
					}
				}
			}
		}
		
		JSONArray events = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(events)) {
			JSONObject json = events.optJSONObject(0);
			eventInfo = JSONUtils.getString(json, "info", "").trim();
		}
		
		JSONArray objects = JSONUtils.getJSONArray(jsonObj, "objects", JSONUtils.EMPTY_JSONARRAY);
		// Only the first object's imgSize is read. If it lacks width or height, those become -1;
		// with no objects at all, both stay at 0.
		if (JSONUtils.isNotEmpty(objects)) {
			JSONObject json = objects.optJSONObject(0);
			JSONObject imgSize = JSONUtils.getJSONObject(json, "imgSize", JSONUtils.EMPTY_JSONOBJECT);
			this.imageWidth = JSONUtils.getInt(imgSize, "width", -1);
			this.imageHeight = JSONUtils.getInt(imgSize, "height", -1);
		}

		// Both default to 0 when absent.
		this.place = JSONUtils.getInt(jsonObj, "place", 0);
		this.isTopNews = JSONUtils.getInt(jsonObj, "isTopNews", 0);
		
	}
}
