/*
 * Builds a comment timeline entry in two parts. The first is a header caption of the commenter's
 * name, VIP icon, company, job and comment-it text, stored on the adapter bean with view type 9.
 * The second is a separate Spanned of the commented event's description, kept alongside the
 * comment text. The builder is emptied after the header so it can be reused for the description,
 * and only the first element of events is read.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineComment extends TimelineItemBase{

	/** 被评论的事件描述 */
	public String eventDesc;
	
	public int gType;

	/** 被评论的事件链接 */
	public String href;
	
	public long eventId;
	public int nid;

	/** 评论内容 */
	public String comment;

	public Spanned htmlContent;
	
	// Constructors
	public TimelineComment(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject jsonObj, int position) {
		super(context, jsonObj);
		
		String userNameColor = User.UserColors.getLevelHexOr(mUserVipLevel, "#FF7F32");
		// The trailing spaces after the name and the icon act as separators, since no space is
		// added before the comment-it string.
		StringBuilder userInfoBuilder = new StringBuilder("<font color='" + userNameColor + "'>" + mUserName + "</font> ");
		if (mUserVipLevel > 0) {
			userInfoBuilder.append("<img src='ic_list_vip.png' /> ");
		}

		appendCompanyAndJob(userInfoBuilder, mUserCompany, mUserJob);
		
		userInfoBuilder.append(context.getString(R.string.text_comment_it));

		if (timelineAdapterBean != null) {
			timelineAdapterBean.mHtmlTextInfo = userInfoBuilder.toString();
			timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
			timelineAdapterBean.mViewType = 9;
		}
		
		userInfoBuilder.delete(0, userInfoBuilder.length());
		
		JSONArray events = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(events)) {
			JSONObject json = events.optJSONObject(0);
			this.eventDesc = JSONUtils.getString(json, "desc", "").trim();
			this.gType = JSONUtils.getInt(json, "gtype", 2);
			this.href = JSONUtils.getString(json, "href", "").trim();
			this.eventId = JSONUtils.getLong(json, "id", -1);
			
			if(StringUtils.isNotEmpty(this.href)){
				try {
					//从链接中获取Nid
					Pattern pattern = Pattern
							.compile("Nid=\\d+");
					Matcher matcher = pattern
							.matcher(this.href);
					if (matcher.find()) {
						String nidStr = matcher.group();

						if(StringUtils.isNotEmpty(nidStr)){
							// For an href containing Nid=42, the first match is Nid=42 and nid
							// becomes 42. A number too large for int throws, and the catch
							// swallows it, leaving nid at 0; no match also leaves it at 0.
							nid = Integer.valueOf(nidStr.replaceAll("Nid=", ""));
						}
					}
				} catch (Exception e) {
				}
			}
			
			if (StringUtils.isNotEmpty(this.eventDesc)) {
				userInfoBuilder.append(this.eventDesc);
			}
		}
		
		// Newlines become <br/> because Html.fromHtml treats a bare newline as ordinary
		// whitespace. With no events, an empty string is parsed.
		this.htmlContent = Html.fromHtml(userInfoBuilder.toString().replaceAll("\n", "<br/>"), AdapterHtmlConfig.imageGetter, null);
		
		this.comment = JSONUtils.getString(jsonObj, "comment", "").trim();
		// An empty comment is replaced by a single space, so comment is never empty after
		// construction.
		if (StringUtils.isEmpty(this.comment)) {
			this.comment = " ";
		}
	}
}
