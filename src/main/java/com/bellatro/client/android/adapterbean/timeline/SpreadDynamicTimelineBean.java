/*
 * Turns a timeline entry in which a user spread someone else's content into display data. The
 * content can be a recruitment post, a daily update, a product or a group event. The user who
 * spread it forms the header HTML, while the original author starts a second builder whose parsed
 * form becomes spreadText. The first event's spreadType picks which spreadContent fields are read
 * and which view type is set: 29, 31, 30 or 36. Each handled branch sets spreadText and, if a
 * parent bean is given, writes the header HTML and its Spanned form onto it. Only the recruitment
 * and daily branches also store the author HTML in mSpreadDynamicHtmlTextInfo.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传播动态
 */
public class SpreadDynamicTimelineBean extends TimelineItemBase {

	/** 用户基本信息 */
	public long authorUid = -1;
	public String authorName = "";
	public String authorCompany = "";
	public String authorJob = "";
	public String avatar;
	public String city;
	public String personIUCode;
	public int timelineId;
	public int vAuth;
	public int member;
	public int state;

	public int spreadType;
	public int recruitType;
	// 动态编号
	public int sourceId;
	// 动态内容
	public String info;

	public String title;
	public String description;

	// 招聘内容
	public String recruitContent;
	public int markCode;
	public int bestCode;
	// 传播文本
	public Spanned spreadText;
	public final ArrayList<String> imageUrls = new ArrayList<String>();
	public String firstImageUrl = "";
	public String middleImageUrl = "";
	public int imgWidth;
	public int imgHeight;

	/** 产品信息 */
	public int productId;
	public String productName;
	public String price;
	public String salesArea;
	public String productArea;
	public String supportMin;
	public String supportUnit;
	// 产品图片url
	public final ArrayList<String> productUrls = new ArrayList<String>();

	/** 群组事件 */
	public int groupId;
	public int groupEventType;
	public int eventId;
	public String eventName;
	public String eventAddress;
	public long eventTime;
	public String eventDate;
	public String locationTag;

	public SpreadDynamicTimelineBean(TimelineAdapterBean parentBean, Context mContext, JSONObject jsonObject, int position) {
		super(mContext, jsonObject);

		// These top-level fields are read before events is checked, so they are filled even for an
		// entry with no events.
		state = JSONUtils.getInt(jsonObject, "state", -1);
		city = JSONUtils.getString(jsonObject, "city", "").trim();
		personIUCode = JSONUtils.getString(jsonObject, "personIUCode", "").trim();
		timelineId = JSONUtils.getInt(jsonObject, "id", -1);

		JSONArray array = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(array)) {
			JSONObject eventJson = array.optJSONObject(0);
			spreadType = JSONUtils.getInt(eventJson, "spreadType", -1);
			// When authorInfo is absent, an empty object is used instead, and every author field
			// takes its fallback: -1 for uid, empty strings for the text fields, and 0 for vAuth
			// and member.
			JSONObject authorJson = JSONUtils.getJSONObject(eventJson, "authorInfo", JSONUtils.EMPTY_JSONOBJECT);
			authorUid = JSONUtils.getLong(authorJson, "uid", authorUid);
			avatar = JSONUtils.getString(authorJson, "avatar", "").trim();
			vAuth = JSONUtils.getInt(authorJson, "vAuth", 0);
			member = JSONUtils.getInt(authorJson, "member", 0);
			authorName = JSONUtils.getString(authorJson, "chineseName", authorName).trim();
			authorCompany = JSONUtils.getString(authorJson, "company", authorCompany).trim();
			authorJob = JSONUtils.getString(authorJson, "job", authorJob).trim();

			// The header is built from the inherited fields of the user who spread the content.
			// spreadSb starts instead with the author's name, company and job.
			String avatarBoxColor = User.UserColors.getLevelHexOr(memberLevel, "#FF7F32");

			StringBuilder sb = new StringBuilder();
			sb.append("<font color='" + avatarBoxColor + "'>" + userName + "</font>");

			// 会员标识
			if (memberLevel > 0) {
				sb.append(" <img src='ic_list_vip.png' />");
			}

			appendCompanyJob(sb, userCompany, userJob);

			sb.append(" " + mContext.getString(R.string.text_spread_it));

			StringBuilder spreadSb = new StringBuilder(authorName);
			appendCompanyJob(spreadSb, authorCompany, authorJob);

			// 传播内容
			JSONArray spreadArray = JSONUtils.getJSONArray(eventJson, "spreadContent", JSONUtils.EMPTY_JSONARRAY);

			// sourceId comes from the first spread item for every spreadType. Case 8 reads it
			// again from the same item.
			if (JSONUtils.isNotEmpty(spreadArray)) {
				sourceId = JSONUtils.getInt(spreadArray.optJSONObject(0), "sourceId", -1);
			}

			// Any spreadType other than 7, 8, 10 and 15 leaves spreadText null and parentBean
			// unchanged.
			switch (spreadType) {
			case 7: {
				// 招聘信息
				spreadSb.append(" " + mContext.getString(R.string.text_spread_item_info1));

				// Every item is scanned and its content routed by type: 0 goes to title, 1 to
				// description, and 2 to recruitContent along with recruitType. A later item of the
				// same type overwrites an earlier one, and other types are ignored.
				for (int i = 0; i < spreadArray.length(); i++) {
					JSONObject iItemJson = spreadArray.optJSONObject(i);
					int type = JSONUtils.getInt(iItemJson, "type", -1);
					String content = JSONUtils.getString(iItemJson, "content", "");

					switch (type) {
					case 0: {
						title = content;
					}
						break;
					case 1: {
						description = content;
					}
						break;
					case 2: {
						recruitContent = content;
						recruitType = JSONUtils.getInt(iItemJson, "recruitType", 0);
					}
						break;

					default:
						break;
					}
				}

				// markCode and bestCode come from the top-level entry, not from a spread item.
				markCode = JSONUtils.getInt(jsonObject, "markCode", 0);
				bestCode = JSONUtils.getInt(jsonObject, "bestCode", 0);

				// 根据 personIUCode 取行业
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(personIUCode);

				// The tag takes the form "[city,industry]", and the comma is left out when there
				// is no city. When personIUCode maps to no industry, the text_other string is used
				// instead. For example, city "Hangzhou" with an unmapped code gives "[Hangzhou,"
				// followed by that string and "]".
				locationTag = "[";

				if (StringUtils.isNotEmpty(city)) {
					locationTag += city;
					locationTag += ",";
				}

				if (null != industryUniteCode) {
					locationTag += industryUniteCode.name;
				} else {
					locationTag += mContext.getString(R.string.text_other);
				}

				locationTag += "]";

				// The two-argument StringUtils.isEmpty check on city and personIUCode can discard
				// the assembled tag and leave it empty.
				if (StringUtils.isEmpty(city, personIUCode)) {
					locationTag = "";
				}

				spreadText = Html.fromHtml(spreadSb.toString());

				// Besides the header, this case stores the raw author HTML, which case 8 does too.
				if (parentBean != null) {
					parentBean.mSpreadDynamicHtmlTextInfo = spreadSb.toString();
					parentBean.mHtmlTextInfo = sb.toString();
					parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
					parentBean.mViewType = 29;
				}

			}
				break;
			case 8: {
				// 日常动态
				spreadSb.append(" " + mContext.getString(R.string.text_trend_update_daily_dynamic));
				// info is reset so it is an empty string, not null, when there are no spread
				// items.
				info = "";

				if (JSONUtils.isNotEmpty(spreadArray)) {
					JSONObject itemJson = spreadArray.optJSONObject(0);

					sourceId = JSONUtils.getInt(itemJson, "sourceId", -1);
					// 动态内容
					info = JSONUtils.getString(itemJson, "info", "");

					// 图片url
					JSONArray imgJsonArray = JSONUtils.getJSONArray(itemJson, "imgs", JSONUtils.EMPTY_JSONARRAY);

					// Every image URL is kept in imageUrls. Only the first non-empty one sets
					// firstImageUrl and middleImageUrl, because after that middleImageUrl is
					// non-empty and the check fails.
					for (int i = 0; i < imgJsonArray.length(); i++) {
						String imageUrl = imgJsonArray.optString(i);
						imageUrls.add(imageUrl);

						if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isEmpty(middleImageUrl)) {
							firstImageUrl = imageUrl;

							try {
								// The extension is replaced by "middle.jpg", so "a/b.png" becomes
								// "a/bmiddle.jpg". With no dot, lastIndexOf returns -1, substring
								// throws, and the catch falls back to the original URL.
								middleImageUrl = imageUrl.substring(0, imageUrl.lastIndexOf(".")) + "middle" + ".jpg";
							} catch (Exception e) {
								middleImageUrl = firstImageUrl;
							}
						}
					}

					JSONArray imgSizeJsonArray = JSONUtils.getJSONArray(itemJson, "sizes", JSONUtils.EMPTY_JSONARRAY);

					// The size comes only from the first sizes entry's imgSize, with -1 when its
					// keys are missing. With no sizes at all, width and height stay 0.
					if (JSONUtils.isNotEmpty(imgSizeJsonArray)) {
						JSONObject imgSizeJsonObject = JSONUtils.getJSONObject(imgSizeJsonArray.optJSONObject(0), "imgSize", JSONUtils.EMPTY_JSONOBJECT);

						imgWidth = JSONUtils.getInt(imgSizeJsonObject, "width", -1);
						imgHeight = JSONUtils.getInt(imgSizeJsonObject, "height", -1);
					}

				}

				spreadText = Html.fromHtml(spreadSb.toString());

				if (parentBean != null) {
					parentBean.mSpreadDynamicHtmlTextInfo = spreadSb.toString();
					parentBean.mHtmlTextInfo = sb.toString();
					parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
					parentBean.mViewType = 31;
				}
			}
				break;
			case 10: {
				// 产品
				JSONObject itemJson = null;

				// With no spread items, the product fields stay unset and spreadText holds only
				// the author's name, company and job.
				if (JSONUtils.isNotEmpty(spreadArray)) {
					itemJson = spreadArray.optJSONObject(0);
					productId = JSONUtils.getInt(itemJson, "id", 0);
					final String url = JSONUtils.getString(itemJson, "url", "").trim();
					price = JSONUtils.getString(itemJson, "price", "");
					salesArea = JSONUtils.getString(itemJson, "salesArea", "").trim();
					productArea = JSONUtils.getString(itemJson, "productArea", "").trim();
					supportMin = JSONUtils.getString(itemJson, "supportMin", "");
					supportUnit = JSONUtils.getString(itemJson, "supportUnit", "");

					if (StringUtils.isNotEmpty(price)) {
						// Reformats the price with NumberUtils.toThousandString. A price that
						// does not parse as a double is kept as it is.
						try {
							price = NumberUtils.toThousandString(Double.parseDouble(price));
						} catch (NumberFormatException e) {
							// keep the original price text
						}
					}

					// 注： list 为空等情况容错处理：查找图片集列表，若无则引用 URL
					JSONArray imageJsonArray = JSONUtils.getJSONArray(itemJson, "urls", JSONUtils.EMPTY_JSONARRAY);

					// All urls entries are copied. The single url is added only when none were
					// found.
					for (int i = 0; i < imageJsonArray.length(); i++) {
						String image = imageJsonArray.optString(i);
						productUrls.add(image);
					}

					if (productUrls.isEmpty() && StringUtils.isNotEmpty(url)) {
						productUrls.add(url);
					}

					productName = JSONUtils.getString(itemJson, "name", "").trim();
					productName = TextValidator.stripHtml(productName);

					// No space is added before the product phrase here, whereas cases 7, 8 and 15
					// prefix theirs with one.
					spreadSb.append(mContext.getString(R.string.text_product_tis));
					spreadSb.append("<font color='#FF7F32'>" + productName + "</font>");
				}

				spreadText = Html.fromHtml(spreadSb.toString());

				if (parentBean != null) {
					parentBean.mHtmlTextInfo = sb.toString();
					parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
					parentBean.mViewType = 30;
				}
			}
				break;

			case 15: {
				// 群组动态: 活动
				JSONObject itemJson = null;
				if (JSONUtils.isNotEmpty(spreadArray)) {
					itemJson = spreadArray.optJSONObject(0);
					groupId = JSONUtils.getInt(itemJson, "groupId", -1);
					groupEventType = JSONUtils.getInt(itemJson, "gtype", -1);
					eventId = JSONUtils.getInt(itemJson, "id", -1);
					eventName = JSONUtils.getString(itemJson, "name", "").trim();
					eventTime = JSONUtils.getLong(itemJson, "eventTime", -1);
					eventAddress = JSONUtils.getString(itemJson, "address", "").trim();
					// Only gtype 1 and gtype 4 add a phrase, the publish string and the join
					// string respectively, each taking eventName as a format argument.
					switch (groupEventType) {
					case 1: {
						spreadSb.append(" ").append(mContext.getString(R.string.text_trend_spread_publish_a_group_event, eventName));
					}
						break;
					case 4: {
						spreadSb.append(" ").append(mContext.getString(R.string.text_trend_spread_join_a_group_event, eventName));
					}
						break;
					default:
						break;
					}
				}

				// eventDate stays null unless eventTime is positive. A missing key yields the -1
				// fallback, and an empty spread array leaves the field at 0.
				if (eventTime > 0) {
					eventDate = DateFormatter.format("yyyy-MM-dd", eventTime);
				}

				// For any other gtype, including 0 when there are no spread items, neither
				// spreadText nor parentBean is set.
				if (groupEventType == 1 || groupEventType == 4) {

					spreadText = Html.fromHtml(spreadSb.toString());

					if (parentBean != null) {
						parentBean.mHtmlTextInfo = sb.toString();
						parentBean.mTextInfo = Html.fromHtml(parentBean.mHtmlTextInfo, AdapterHtmlConfig.IMAGE_GETTER, null);
						parentBean.mViewType = 36;
					}
				}
			}
			default:
				break;
			}
		}
	}
}
