/*
 * Builds the timeline row saying the user advanced to VIP through invited friends. It shows the
 * coloured name, an optional VIP icon and company/job from the base fields, then a fixed string
 * resource. Nothing beyond the base fields is read from the JSON.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public class InvitedFriendsVipTrend extends TimelineItemBase {
    public InvitedFriendsVipTrend(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int viewType) {
        super(context, jsonObject);
        String levelHex = User.UserColors.getLevelHexOr(member, "#FF7F32");
        StringBuilder htmlBuilder = new StringBuilder("<font color='" + levelHex + "'>" + name + "</font>");
        if (member > 0) {
            htmlBuilder.append(" <img src='ic_list_vip.png' />");
        }
        appendCompanyJob(htmlBuilder, company, job);
        htmlBuilder.append(" ").append(context.getString(R.string.text_trend_user_already_advance_vip_of_invited_friends));
        // With a null bean the HTML is built and discarded; otherwise the bean gets the HTML, its
        // rendering and view type 27.
        if (bean != null) {
            bean.mHtmlTextInfo = htmlBuilder.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
            bean.mViewType = 27;
        }
    }
}
