/*
 * Turns a timeline entry in which a user shared a product into display data. It builds two texts:
 * a header naming the sharing user, and productText naming the product's publisher and the
 * product. Top-level fields such as state, city and the entry id come from the entry itself.
 * Everything else comes from the first item of events: the publisher, the product fields and the
 * image list. The header, its Spanned form and view type 32 are written to the parent bean only
 * when events is non-empty and a parent is given.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品分享动态
 */
public class ProductShareTimelineBean extends TimelineItemBase {

  /** 用户基本信息 */
  public long publisherUid = -1;
  public String publisherName = "";
  public String publisherCompany = "";
  public String publisherJob = "";
  public String avatar;
  public String city;
  public String personIUCode;
  public int timelineId;
  public final ArrayList<String> extraList = new ArrayList<String>();
  public int vAuth;
  public String spareTextA = "";
  public String spareTextB = "";

  /** 传播类型 */
  public int spreadType;

  /** 产品信息 */
  public int productId;
  public String productName;
  public String price;
  public int state;
  public final List<String> productUrls = new ArrayList<String>();
  public String supportMin;
  public String supportUnit;

  public Spanned productText;

  public ProductShareTimelineBean(TimelineAdapterBean parentBean, Context mContext, JSONObject jsonObject, int position) {
    super(mContext, jsonObject);

    // These fields are read from the entry itself, not from an event, so they are set even when
    // events is empty.
    state = JSONUtils.getInt(jsonObject, "state", -1);
    city = JSONUtils.getString(jsonObject, "city", "").trim();
    personIUCode = JSONUtils.getString(jsonObject, "personIUCode", "").trim();
    timelineId = JSONUtils.getInt(jsonObject, "id", -1);

    StringBuilder sb = new StringBuilder();

    JSONArray array = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

    // All of the code below depends on a non-empty events array. With none, parentBean is left
    // unchanged and productText stays null.
    if (JSONUtils.isNotEmpty(array)) {
      JSONObject eventJson = array.optJSONObject(0);

      spreadType = JSONUtils.getInt(eventJson, "spreadType", -1);

      // The publisher fields pass their current values (-1 or an empty string) as fallbacks, so
      // missing keys leave the field initialisers in place. An empty avatar falls back to the
      // pavatar key.
      publisherUid = JSONUtils.getLong(eventJson, "puid", publisherUid);
      avatar = JSONUtils.getString(eventJson, "avatar", "").trim();

      if (StringUtils.isEmpty(avatar)) {
        avatar = JSONUtils.getString(eventJson, "pavatar", "").trim();
      }

      publisherName = JSONUtils.getString(eventJson, "pname", publisherName).trim();
      publisherCompany = JSONUtils.getString(eventJson, "company", publisherCompany).trim();
      publisherJob = JSONUtils.getString(eventJson, "job", publisherJob).trim();

      String avatarBoxColor = User.UserColors.getLevelHexOr(memberLevel, "#FF7F32");
      // The header names the user who shared the product, using inherited fields. The publisher's
      // name, company and job go into a separate builder that becomes productText.
      sb.append("<font color='" + avatarBoxColor + "'>" + userName + "</font>");

      // 会员标识
      if (memberLevel > 0) {
        sb.append(" <img src='ic_list_vip.png' />");
      }

      appendCompanyJob(sb, userCompany, userJob);

      sb.append(" " + mContext.getString(R.string.text_share_it));

      StringBuilder productDescSb = new StringBuilder(publisherName);
      appendCompanyJob(productDescSb, publisherCompany, publisherJob);

      vAuth = JSONUtils.getInt(eventJson, "vAuth", 0);
      productId = JSONUtils.getInt(eventJson, "id", 0);
      final String url = JSONUtils.getString(eventJson, "url", "").trim();
      price = JSONUtils.getString(eventJson, "price", "");
      supportMin = JSONUtils.getString(eventJson, "supportMin", "");
      supportUnit = JSONUtils.getString(eventJson, "supportUnit", "");

      // 注： list 为空等情况容错处理：查找图片集列表，若无则引用 URL
      JSONArray imageJsonArray = JSONUtils.getJSONArray(eventJson, "urls", JSONUtils.EMPTY_JSONARRAY);

      // Every urls entry is copied in order. The single url value is added only when the list is
      // still empty afterwards, so the list has at most one fallback image.
      for (int i = 0; i < imageJsonArray.length(); i++) {
        String image = imageJsonArray.optString(i);
        productUrls.add(image);
      }

      if (productUrls.isEmpty() && StringUtils.isNotEmpty(url)) {
        productUrls.add(url);
      }

      productName = JSONUtils.getString(eventJson, "name", "").trim();
      // The trimmed name is passed through TextValidator.stripHtml before it is wrapped in the
      // orange font tag.
      productName = TextValidator.stripHtml(productName);

      productDescSb.append(mContext.getString(R.string.text_product_tis)).append(" <font color='#FF7F32'>" + productName + "</font>");
      // productText is parsed without an image getter, unlike the header text stored on the parent
      // bean.
      productText = Html.fromHtml(productDescSb.toString());

      if (parentBean != null) {
        parentBean.mHtmlTextInfo = sb.toString();
        parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
        parentBean.mViewType = 32;
      }
    }

  }

}
