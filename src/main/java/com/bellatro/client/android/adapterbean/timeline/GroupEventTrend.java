/*
 * Builds the timeline row for a group activity. The base constructor parses the shared user
 * fields. This constructor then composes one HTML line: the coloured user name, an optional VIP
 * icon, company and job, and a sentence chosen by the first event's gtype. That first event also
 * fills the public group and event fields. When a bean is passed, it receives the HTML string, its
 * Spanned rendering from Html.fromHtml and view type 15; with a null bean only the fields are
 * filled.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.service.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupEventTrend extends TimelineItemBase {
    public int groupId;
    public int groupType;
    public int eventId;
    public String eventName;
    public long eventTime;
    public String eventAddress;
    public String eventDate;

    public GroupEventTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);
        // member drives both the name colour, with #FF7F32 passed as the fallback, and the VIP
        // icon appended below when it is positive.
        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + name + "</font>");
        if (member > 0) {
            // The src is a name rather than a URL; Html.fromHtml hands it to
            // AdapterHtmlConfig.imageGetter to resolve into a drawable.
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" ");
        // A missing events key yields the shared empty array, so the whole block is skipped and
        // the text ends with the trailing space.
        JSONArray eventsData = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(eventsData)) {
            // Only the first event is read; later entries are ignored. Missing keys leave -1 in
            // the numeric fields and an empty string in the text fields.
            JSONObject jsonTrend = eventsData.optJSONObject(0);
            this.groupId = JSONUtils.getInt(jsonTrend, "groupId", -1);
            this.groupType = JSONUtils.getInt(jsonTrend, "gtype", -1);
            this.eventId = JSONUtils.getInt(jsonTrend, "id", -1);
            this.eventName = JSONUtils.getString(jsonTrend, "name", "").trim();
            this.eventTime = JSONUtils.getLong(jsonTrend, "eventTime", -1);
            this.eventAddress = JSONUtils.getString(jsonTrend, "address", "").trim();
            // Each known gtype formats its string resource with the event name wrapped in #FF7F32,
            // with newlines turned into <br/> so they survive HTML parsing. For example, gtype 3
            // uses text_trend_join_a_group. Any other value, including the -1 default, appends no
            // sentence.
            switch (groupType) {
                case 0: {
                    // 更新了圈子信息
                    htmlBuilder.append(context.getString(R.string.text_trend_update_a_group_info, "<font color='#FF7F32'>" + eventName.replaceAll("\n", "<br/>") + "</font>"));
                    break;
                }
                case 1: {
                    // 发布了聚会
                    htmlBuilder.append(context.getString(R.string.text_trend_publish_a_group_event, "<font color='#FF7F32'>" + eventName.replaceAll("\n", "<br/>") + "</font>"));
                    break;
                }
                case 2: {
                    // 发布了话题
                    htmlBuilder.append(context.getString(R.string.text_trend_publish_a_group_topic, "<font color='#FF7F32'>" + eventName.replaceAll("\n", "<br/>") + "</font>"));
                    break;
                }
                case 3: {
                    // 加入了圈子
                    htmlBuilder.append(context.getString(R.string.text_trend_join_a_group, "<font color='#FF7F32'>" + eventName.replaceAll("\n", "<br/>") + "</font>"));
                    break;
                }
                case 4: {
                    // 报名了聚会
                    htmlBuilder.append(context.getString(R.string.text_trend_join_a_group_event, "<font color='#FF7F32'>" + eventName.replaceAll("\n", "<br/>") + "</font>"));
                    break;
                }
                default:
                    break;
            }

            // eventDate stays null when eventTime is missing (-1) or not positive.
            if (eventTime > 0) {
                eventDate = DateFormatter.formatDate("yyyy-MM-dd", eventTime);
            }
        }

        if (bean != null) {
            bean.mHtmlTextInfo = htmlBuilder.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 15;
        }
    }

}
