/*
 * Builds the HTML header for a timeline entry in which a user spread an article, and keeps that
 * article's ids, site name, title and digest for the row. The user part is built as in the like
 * entry. The article data is read from the first spreadContent item of the first event, or from
 * the event itself when there is no such item. The constructor ends by writing the HTML, its
 * Spanned form and view type 33 onto the parent bean, if one is given.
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
 * 文章传播动态
 */
public class ArticleSpreadTimelineBean extends TimelineItemBase {

  /** 文章信息 */
  public int industryId;
  public int newsId;
  public int siteId;
  public int plateId;
  public String siteName;
  public String articleName;
  public String articleDigest;

  public ArticleSpreadTimelineBean(TimelineAdapterBean parentBean, Context mContext, JSONObject jsonObject, int position) {
    super(mContext, jsonObject);
    StringBuilder sb = new StringBuilder();

    String avatarBoxColor = User.UserColors.getLevelHexOr(memberLevel, "#FF7F32");

    sb.append("<font color='" + avatarBoxColor + "'>" + userName + "</font>");

    // 会员标识
    if (memberLevel > 0) {
      sb.append(" <img src='ic_list_vip.png' />");
    }

    appendCompanyJob(sb, userCompany, userJob);

    sb.append(" ");

    JSONArray array = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

    if (JSONUtils.isNotEmpty(array)) {
      JSONObject eventJson = array.optJSONObject(0);
      // The seven article fields are read from the first spreadContent item when it exists and is
      // non-empty. Otherwise the same keys are read from the event, with 0 or empty-string
      // fallbacks.
      JSONArray spreadContent = JSONUtils.getJSONArray(eventJson, "spreadContent", null);
      JSONObject articleJsonObject = null;

      if (JSONUtils.isNotEmpty(spreadContent)) {
        articleJsonObject = spreadContent.optJSONObject(0);
      }

      if (JSONUtils.isNotEmpty(articleJsonObject)) {
        newsId = JSONUtils.getInt(articleJsonObject, "newsId", 0);
        industryId = JSONUtils.getInt(articleJsonObject, "industryId", 0);
        siteId = JSONUtils.getInt(articleJsonObject, "siteId", 0);
        plateId = JSONUtils.getInt(articleJsonObject, "plateId", 0);
        siteName = JSONUtils.getString(articleJsonObject, "siteName", "").trim();
        articleName = JSONUtils.getString(articleJsonObject, "articleName", "").trim();
        articleDigest = JSONUtils.getString(articleJsonObject, "articleDigest", "").trim();
      } else {
        newsId = JSONUtils.getInt(eventJson, "newsId", 0);
        industryId = JSONUtils.getInt(eventJson, "industryId", 0);
        siteId = JSONUtils.getInt(eventJson, "siteId", 0);
        plateId = JSONUtils.getInt(eventJson, "plateId", 0);
        siteName = JSONUtils.getString(eventJson, "siteName", "").trim();
        articleName = JSONUtils.getString(eventJson, "articleName", "").trim();
        articleDigest = JSONUtils.getString(eventJson, "articleDigest", "").trim();
      }

      // Every event gets this one fixed phrase followed by the orange article name. No switch on
      // the event kind is made, unlike the like entry.
      sb.append(mContext.getString(R.string.text_trend_spread_a_article)).append("<font color='#FF7F32'>" + articleName + "</font>");
    }

    // The header is stored only when a parent bean is supplied. The view type 33 it carries lets
    // this row be told apart from the other timeline beans.
    if (parentBean != null) {
      parentBean.mHtmlTextInfo = sb.toString();
      parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
      parentBean.mViewType = 33;
    }

  }
}
