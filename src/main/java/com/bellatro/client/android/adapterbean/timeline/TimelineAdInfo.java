package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.pojos.MarketAdBeans;

import org.json.JSONObject;

/**
 * 动态列表里的广告: the ads of a timeline page ("TimelineAD", in the Result object or the reply
 * itself) and the row they go in at ("TimelineADPosition", default 3).
 */
public class TimelineAdInfo {
    public final MarketAdBeans ads;
    public final int position;

    public TimelineAdInfo(JSONObject json) {
        JSONObject result = JSONUtils.getJSONObject(json, "Result", json);
        ads = new MarketAdBeans(JSONUtils.getJSONArray(result, "TimelineAD", JSONUtils.EMPTY_JSONARRAY));
        position = JSONUtils.getInt(result, "TimelineADPosition", 3);
    }

    public boolean hasAds() {
        return !ads.isEmpty();
    }
}
