/*
 * Builds the one-line HTML header for a timeline entry in which a user liked an article or shared
 * it to a social service. The line holds the user's name in their level colour, an optional VIP
 * image, the company and job, and then an action phrase chosen from the first item of events. When
 * a parent TimelineAdapterBean is passed in, the constructor stores three things on it: the HTML,
 * its Spanned form parsed with AdapterHtmlConfig.IMAGE_GETTER, and view type 11.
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
 * 文章点赞、分享动态
 */
public class ArticleLikeTimelineBean extends TimelineItemBase {

	/** 文章信息 */
	public int industryId;
	public int newsId;
	public int socialType; // 0：赞了；1：分享到微博；2：分享到微信；3：分享到领英； 4: 分享到QQ
	public String articleName;

	public ArticleLikeTimelineBean(TimelineAdapterBean parentBean, Context mContext, JSONObject jsonObject, int position) {
		super(mContext, jsonObject);
		StringBuilder sb = new StringBuilder();

		// userName and memberLevel are inherited fields. getLevelHexOr supplies the colour for the
		// name's font tag, with the orange hex as its fallback argument.
		String avatarBoxColor = User.UserColors.getLevelHexOr(memberLevel, "#FF7F32");
		sb.append("<font color='" + avatarBoxColor + "'>" + userName + "</font>");
		// 会员标识
		if (memberLevel > 0) {
			sb.append(" <img src='ic_list_vip.png' />");
		}

		appendCompanyJob(sb, userCompany, userJob);

		sb.append(" ");

		JSONArray array = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

		// Only the first event is read. With no events, the HTML keeps just the user part and the
		// trailing space.
		if (JSONUtils.isNotEmpty(array)) {
			JSONObject eventJson = array.optJSONObject(0);
			articleName = JSONUtils.getString(eventJson, "articleName", "").trim();
			industryId = JSONUtils.getInt(eventJson, "industryId", -1);
			newsId = JSONUtils.getInt(eventJson, "newsId", -1);
			socialType = JSONUtils.getInt(eventJson, "socialType", 0);

			// Case 0 appends the like phrase and then the orange name. The share cases pass the
			// orange name as a format argument, so the string resource decides where it appears.
			// Any other value adds no action text.
			switch (socialType) {
			case 0: {
				sb.append(mContext.getString(R.string.text_trend_like_a_article)).append("<font color='#FF7F32'>" + articleName + "</font>");
			}
				break;
			case 1: {
				sb.append(mContext.getString(R.string.text_trend_share_a_article_to_sina_weibo, "<font color='#FF7F32'>" + articleName + "</font>"));
			}
				break;
			case 2: {
				sb.append(mContext.getString(R.string.text_trend_share_a_article_to_weixin, "<font color='#FF7F32'>" + articleName + "</font>"));
			}
				break;
			case 3: {
				sb.append(mContext.getString(R.string.text_trend_share_a_article_to_linkedin, "<font color='#FF7F32'>" + articleName + "</font>"));
			}
				break;
			case 4: {
				sb.append(mContext.getString(R.string.text_trend_share_a_article_to_qq, "<font color='#FF7F32'>" + articleName + "</font>"));
			}
				break;
			default:
				break;
			}
		}

		if (parentBean != null) {
			parentBean.mHtmlTextInfo = sb.toString();
			parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
			parentBean.mViewType = 11;
		}
	}
}
