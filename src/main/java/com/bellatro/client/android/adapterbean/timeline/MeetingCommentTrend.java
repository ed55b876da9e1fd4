/*
 * Builds the timeline row for a user commenting on meetings. The descs of all events are joined
 * with commas after the comment-in text. meetingId keeps the id parsed from the last event's href.
 * The bean, when passed, receives the HTML, its rendering and view type 5.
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

public class MeetingCommentTrend extends TimelineItemBase {
    public String commentText;
    public int meetingId;

    public MeetingCommentTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
    	super(context, jsonObject);

        // With no events key this is the shared empty array, so the loop is skipped and meetingId
        // stays 0.
        JSONArray meetingsData = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='"+levelHex+"'>" + name + "</font>");
        if (member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" " + context.getString(R.string.text_trend_comment_in));
        int size = meetingsData.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = meetingsData.optJSONObject(i);
            String desc = JSONUtils.getString(item, "desc", "");
            String href = JSONUtils.getString(item, "href", "");
            // Unlike the collect and join rows, desc is appended as is, without turning newlines
            // into <br/>.
            htmlBuilder.append(desc);
            if (size > 1 && i < size - 1) {
                // Three items give "a, b, c"; no separator follows the last.
                htmlBuilder.append(", ");
            }
            // Overwritten on each pass, so only the last event's id is kept;
            // "/meeting/showDetail.do?id=7" gives 7. A non-numeric remainder makes Integer.valueOf
            // throw NumberFormatException.
            meetingId = Integer.valueOf(href.replace("/meeting/showDetail.do?id=", "").trim());
        }
        
        if(bean != null) {
        	bean.mHtmlTextInfo = htmlBuilder.toString();
        	bean.mTextInfo  = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
        	bean.mViewType = 5;
        }
    }

}
