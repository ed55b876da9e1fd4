/*
 * Builds a typed timeline row whose tag, desc, href, avatar, name and type are all read from the
 * top-level JSON object. The HTML shows only the display name in #FF7F32, with no VIP icon or
 * company/job. The bean, when passed, gets view type 26.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;

import org.json.JSONObject;

public class TypedTrend extends TimelineItemBase {
    public String tag;
    public String description;
    public String href;
    public String avatarUrl;
    public String displayName;
    public int type;

    public TypedTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);

        tag = JSONUtils.getString(jsonObject, "tag", "");
        description = JSONUtils.getString(jsonObject, "desc", "").trim();
        href = JSONUtils.getString(jsonObject, "href", "");
        // avatar defaults to null rather than an empty string, so callers must check for null.
        avatarUrl = JSONUtils.getString(jsonObject, "avatar", null);
        displayName = JSONUtils.getString(jsonObject, "name", "");
        // type is -1 when absent; this class stores it without branching on it.
        type = JSONUtils.getInt(jsonObject, "type", -1);

        // displayName goes into the HTML as it is, so markup in the name is interpreted by
        // Html.fromHtml.
        StringBuilder htmlBuilder = new StringBuilder("<font color='#FF7F32'>" + displayName + "</font>");
        if (bean != null) {
            bean.mHtmlTextInfo = String.valueOf(htmlBuilder);
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 26;
        }
    }

}
