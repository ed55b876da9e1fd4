/*
 * Builds the timeline row for a product update, by either of two paths. The JSON constructor reads
 * the product from the first events entry and derives the picture URL. The static fromProduct
 * builds a row from a product object plus its owner info, setting the inherited user fields by
 * hand because the no-argument constructor skips the base parsing. Both paths compose the same
 * HTML: coloured name, optional VIP and birthday icons, company/job, the update text and the
 * product name. They differ in the view type written to the bean (10 or 35).
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductUpdateTrend extends TimelineItemBase {
    public int productId;
    public String personCode;
    public String price;
    public String salesArea;
    public String productArea;
    public String supportMin;
    public String supportUnit;
    public final List<String> urls = new ArrayList<String>();
    public String productName;
    public String picUrl;

    /**
     * Used only by fromProduct. It leaves every inherited and product field at its default until
     * fromProduct assigns it.
     */
    public ProductUpdateTrend() {

    }

    public ProductUpdateTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);

        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + name + "</font>");
        if (member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" " + context.getString(R.string.text_trend_update_a_product));

        if (isBirthDay) {
            // Inserted at index 0, so the birthday icon comes before the name's font tag.
            htmlBuilder.insert(0, "<img src='ic_birthday.png' />");
        }

        JSONArray eventsData = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(eventsData)) {
            JSONObject jsonProduct = eventsData.optJSONObject(0);
            this.productId = JSONUtils.getInt(jsonProduct, "id", 0);
            // Read from the top-level object, not from the event. It stays null when the key is
            // missing or blank.
            String personCode = JSONUtils.getString(jsonObject, "personIUCode", "").trim();
            if (StringUtils.isNotEmpty(personCode)) {
                this.personCode = personCode;
            }
            String productPicUrl = JSONUtils.getString(jsonProduct, "url", "").trim();

            price = JSONUtils.getString(jsonProduct, "price", "");
            salesArea = JSONUtils.getString(jsonProduct, "salesArea", "").trim();
            productArea = JSONUtils.getString(jsonProduct, "productArea", "").trim();
            supportMin = JSONUtils.getString(jsonProduct, "supportMin", "");
            supportUnit = JSONUtils.getString(jsonProduct, "supportUnit", "");

            // price must parse as a double, or Double.parseDouble throws NumberFormatException.
            // Once parsed, it is reformatted by NumberUtils.toThousandSymbolString.
            if (StringUtils.isNotEmpty(price)) {
                price = NumberUtils.toThousandSymbolString(Double.parseDouble(price));
            }

            JSONArray urlsData = JSONUtils.getJSONArray(jsonProduct, "urls", JSONUtils.EMPTY_JSONARRAY);
            for (int i = 0; i < urlsData.length(); i++) {
                urls.add(urlsData.optString(i));
            }
            // The single url is used only when the urls array is missing or empty, so urls holds
            // at most one fallback entry.
            if (urls.isEmpty() && StringUtils.isNotEmpty(productPicUrl)) {
                urls.add(productPicUrl);
            }

            this.picUrl = productPicUrl;
            // When the url key is blank, the first entry of urls stands in for the picture.
            if (StringUtils.isEmpty(picUrl) && !this.urls.isEmpty()) {
                final String productUpdateImageUrl = this.urls.get(0);
                if (StringUtils.isNotEmpty(productUpdateImageUrl)) {
                    this.picUrl = productUpdateImageUrl;
                }
            }

            // Everything from the last dot on is replaced with "middle.jpg", so ".../p/123.jpg"
            // becomes ".../p/123middle.jpg". A URL already ending in middle.jpg, or one with no
            // dot, is kept as it is.
            if(StringUtils.isNotEmpty(this.picUrl) && !this.picUrl.endsWith("middle.jpg")) {
                int index = this.picUrl.lastIndexOf(".");
                if(index!=-1) {
                    this.picUrl = this.picUrl.substring(0, index)+"middle.jpg";
                }
            }

            this.productName = JSONUtils.getString(jsonProduct, "name", "").trim();
            // HTML is removed before the name is embedded in the markup below, so tags in the name
            // do not change the rendering.
            productName = TextValidator.stripHtml(productName);
            htmlBuilder.append("<font color='#FF7F32'>" + productName + "</font>");
        }

        if (bean != null) {
            bean.mHtmlTextInfo = htmlBuilder.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 10;
        }

    }

    /**
     * bean must not be null; it is written to with no check. The owner's fields come from
     * productOwnerInfo through UserAdapterBean. The product fields come from data itself. The row
     * is stamped with the current time because no server event exists.
     */
    public static final ProductUpdateTrend fromProduct(TimelineAdapterBean bean, Context context, JSONObject data) {
        ProductUpdateTrend releaseProductDynamic = new ProductUpdateTrend();

        JSONObject productOwnerInfo = JSONUtils.getJSONObject(data, "productOwnerInfo", JSONUtils.EMPTY_JSONOBJECT);
        ProductAdapterBean product = new ProductAdapterBean(context, data);
        UserAdapterBean user = new UserAdapterBean(context, productOwnerInfo, false);

        // -1 ids and op code -99 set this bean apart from rows parsed from the timeline feed.
        bean.mId = -1;
        bean.mNewsId = -1;
        bean.mOpCode = -99;
        bean.releaseProductDynamic = releaseProductDynamic;

        releaseProductDynamic.id = 0;
        releaseProductDynamic.state = 0;
        releaseProductDynamic.priority = 0;
        releaseProductDynamic.createTime = System.currentTimeMillis();
        releaseProductDynamic.uid = user.mUid;
        releaseProductDynamic.name = user.mChineseName;
        releaseProductDynamic.vAuth = user.mVAuth;
        releaseProductDynamic.member = user.mMember;
        releaseProductDynamic.company = user.mCompany;
        releaseProductDynamic.job = user.mJob;
        releaseProductDynamic.sourceId = -1;
        // dateText is formatted from createTime, so it shows the moment this row was built.
        releaseProductDynamic.dateText = DateFormatter.formatDateTime(releaseProductDynamic.createTime);
        // name is set from the user bean above and then replaced here with its HTML-stripped form
        // before use in the markup.
        releaseProductDynamic.name = TextValidator.stripHtml(releaseProductDynamic.name);
        releaseProductDynamic.birthMonth = user.mBirthMonth;
        releaseProductDynamic.birthDay = user.mBirthDay;
        // The server's isBirthDay flag wins; only when it is absent is the birthday computed from
        // the owner's birth month and day.
        releaseProductDynamic.isBirthDay = JSONUtils.getBoolean(productOwnerInfo, "isBirthDay", DateFormatter.isBirthday(releaseProductDynamic.birthMonth, releaseProductDynamic.birthDay));

        final String levelHex = User.UserColors.getLevelHexOr(releaseProductDynamic.member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + releaseProductDynamic.name + "</font>");
        if (releaseProductDynamic.member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, releaseProductDynamic.company, releaseProductDynamic.job);
        htmlBuilder.append(" " + context.getString(R.string.text_trend_update_a_product));
        if (releaseProductDynamic.isBirthDay) {
            htmlBuilder.insert(0, "<img src='ic_birthday.png' />");
        }
        if (product != null) {
            releaseProductDynamic.productId = product.mId;
            String personCode = user.mPersonIUCode;
            if (StringUtils.isNotEmpty(personCode)) {
                releaseProductDynamic.personCode = personCode;
            }
            // Falls back to the pic key when url is blank. Unlike the JSON constructor, this path
            // does not set picUrl; the URL only reaches urls.
            String productPicUrl = JSONUtils.getString(data, "url", "").trim();
            if (StringUtils.isEmpty(productPicUrl)) {
                productPicUrl = JSONUtils.getString(data, "pic", "").trim();
            }

            releaseProductDynamic.price = JSONUtils.getString(data, "price", "").trim();
            releaseProductDynamic.salesArea = JSONUtils.getString(data, "salesArea", "").trim();
            releaseProductDynamic.productArea = JSONUtils.getString(data, "productArea", "").trim();
            releaseProductDynamic.supportMin = JSONUtils.getString(data, "supportMin", "").trim();
            releaseProductDynamic.supportUnit = JSONUtils.getString(data, "supportUnit", "").trim();
            // Same parsing as in the constructor: a non-numeric price throws
            // NumberFormatException.
            if (StringUtils.isNotEmpty(releaseProductDynamic.price)) {
                releaseProductDynamic.price = NumberUtils.toThousandSymbolString(Double.parseDouble(releaseProductDynamic.price));
            }
            JSONArray urlsData = JSONUtils.getJSONArray(data, "urls", JSONUtils.EMPTY_JSONARRAY);
            for (int i = 0; i < urlsData.length(); i++) {
                releaseProductDynamic.urls.add(urlsData.optString(i));
            }
            if (releaseProductDynamic.urls.isEmpty() && StringUtils.isNotEmpty(productPicUrl)) {
                releaseProductDynamic.urls.add(productPicUrl);
            }

            releaseProductDynamic.productName = JSONUtils.getString(data, "name", "").trim();
            releaseProductDynamic.productName = TextValidator.stripHtml(releaseProductDynamic.productName);
            htmlBuilder.append("<font color='#FF7F32'>" + releaseProductDynamic.productName + "</font>");
        }

        // This path writes view type 35 where the JSON constructor writes 10.
        bean.mHtmlTextInfo = htmlBuilder.toString();
        bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
        bean.mViewType = 35;
        return releaseProductDynamic;
    }

}
