/*
 * Makes the rows of the supply and demand square. Each row is a TimelineAdapterBean built from the
 * JSON with the fixed code 7, getUser hands back the item getTimelineInfo returns, and parseList
 * builds one row per JSON object of an array.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineItemBase;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 供求广场的一行: a supply / demand update (timeline op code 7) with its publisher */
public class SDRUserAdapterBean extends TimelineAdapterBean {
    /**
     * Not set by the constructor; it stays null until assigned.
     */
    public SearchListResultBackStatisticsBean mSearchListResultBackStatisticsBean;

    public SDRUserAdapterBean(Context context, JSONObject json) {
        super(context, json, 7);
    }

    /** The publisher (uid, name, company ...). */
    public TimelineItemBase getUser() {
        return getTimelineInfo();
    }

    public static ArrayList<SDRUserAdapterBean> parseList(Context context, JSONArray array) {
        // A null array gives an empty list; items that are not objects are skipped.
        ArrayList<SDRUserAdapterBean> list = new ArrayList<SDRUserAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new SDRUserAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
