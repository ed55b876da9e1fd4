package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 产品标签: the tag, whether it is chosen and whether it can be chosen */
public class LabelBean implements AbstractBaseAdapter.AdapterBean {
    public String mTag = "";
    public boolean mIsSelect;
    public boolean mIsEnable;

    public LabelBean(String tag, boolean enable, boolean select) {
        this.mTag = tag;
        this.mIsEnable = enable;
        this.mIsSelect = select;
    }

    /** The tags of a Result object: "list", an array of tag texts; none is chosen. */
    public static ArrayList<LabelBean> parseList(Context context, JSONObject result) {
        ArrayList<LabelBean> list = new ArrayList<LabelBean>();
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < array.length(); i++) {
            String tag = array.optString(i, "").trim();
            if (tag.length() > 0) {
                list.add(new LabelBean(tag, true, false));
            }
        }
        return list;
    }
}
