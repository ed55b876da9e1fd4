/*
 * Builds the timeline row for a user collecting meetings. Every entry of the events array adds its
 * desc to the HTML line and the id parsed from its href to meetingIds, so the two stay in the same
 * order. The finished HTML, its Spanned rendering and view type 3 go into the bean when one is
 * passed.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingCollectTrend extends TimelineItemBase {
    /**
     * Filled in the same order as the descriptions; callers can map a row's n-th meeting to
     * meetingIds.get(n).
     */
    public ArrayList<Integer> meetingIds = new ArrayList<Integer>();

    public MeetingCollectTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);

        JSONArray meetingsData = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + name + "</font>");
        if (member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" " + context.getString(R.string.text_trend_collect_in));
        int size = meetingsData.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = meetingsData.optJSONObject(i);
            String desc = JSONUtils.getString(item, "desc", "");
            String href = JSONUtils.getString(item, "href", "");
            // The href must reduce to a number once the prefix is removed;
            // "/meeting/showDetail.do?id=42" gives 42. An empty or non-numeric remainder makes
            // Integer.valueOf throw NumberFormatException, which ends the constructor.
            meetingIds.add(Integer.valueOf(href.replace("/meeting/showDetail.do?id=", "").trim()));
            desc = desc.replaceAll("\n", "<br/>");
            htmlBuilder.append(desc);
            // Items are separated by <br/> and one more <br/> follows the last, so two items give
            // "a<br/>b<br/>".
            if (size > 1 && i < size - 1) {
                htmlBuilder.append("<br/>");
            }
        }
        htmlBuilder.append("<br/>");

        if (bean != null) {
            bean.mHtmlTextInfo = htmlBuilder.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 3;
        }
    }

}
