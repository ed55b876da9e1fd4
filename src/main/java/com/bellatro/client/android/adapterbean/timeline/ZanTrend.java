/*
 * Builds the timeline row for a user liking an item. The like text is followed by a line break and
 * the first event's name. That event's id, sid, gtype and name are kept in public fields for
 * callers. When a bean is passed, it gets the HTML, its Spanned rendering and view type 21.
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

public class ZanTrend extends TimelineItemBase {
    public long eventId;
    public long eventSourceId;
    public int groupType;
    public String eventName;

    public ZanTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);
        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + name + "</font>");
        if (member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" ");
        // The <br/> puts the event name on its own line below the like text.
        htmlBuilder.append(context.getString(R.string.text_comment_zan)).append("<br/>");

        JSONArray eventsData = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);
        // With no events the row ends after the <br/>; eventId and eventSourceId stay 0 and
        // eventName stays null.
        if (JSONUtils.isNotEmpty(eventsData)) {
            JSONObject jsonActivity = eventsData.optJSONObject(0);
            this.eventId = JSONUtils.getLong(jsonActivity, "id", -1);
            // sid is read as an int and widened into the long field, so its default is -1.
            this.eventSourceId = JSONUtils.getInt(jsonActivity, "sid", -1);
            // gtype defaults to 0 here, while GroupEventTrend defaults the same key to -1.
            this.groupType = JSONUtils.getInt(jsonActivity, "gtype", 0);
            this.eventName = JSONUtils.getString(jsonActivity, "name", "").trim();

            // The name is appended without the colour wrapper the group row uses; newlines become
            // <br/> so multi-line names keep their breaks.
            htmlBuilder.append(this.eventName.replaceAll("\n", "<br/>"));
        }

        if (bean != null) {
            bean.mHtmlTextInfo = htmlBuilder.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 21;
        }
    }

}
