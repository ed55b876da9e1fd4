/*
 * Holds one record of a timeline post pinned to the top: the constructor reads id, post id,
 * content, price and the pin's start and end times from JSON, and parse builds the records from
 * the "list" array of a reply's result object.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 动态置顶记录 */
public class MyTimelineTopRecordAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mNewsId;
    public String mContent = "";
    /**
     * Read as a double from "price", 0 when missing.
     */
    public double mPrice;
    public long mTopTime;
    public long mEndTime;

    public MyTimelineTopRecordAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mNewsId = JSONUtils.getInt(json, "newsId", 0);
        mContent = JSONUtils.getString(json, "content", "").trim();
        mPrice = JSONUtils.getDouble(json, "price", 0);
        mTopTime = JSONUtils.getLong(json, "topTime", 0);
        mEndTime = JSONUtils.getLong(json, "endTime", 0);
    }

    /**
     * context is not used; entries of "list" that are not objects are skipped.
     */
    public static ArrayList<MyTimelineTopRecordAdapterBean> parse(Context context, JSONObject result) {
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<MyTimelineTopRecordAdapterBean> list = new ArrayList<MyTimelineTopRecordAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new MyTimelineTopRecordAdapterBean(item));
                }
            }
        }
        return list;
    }
}
