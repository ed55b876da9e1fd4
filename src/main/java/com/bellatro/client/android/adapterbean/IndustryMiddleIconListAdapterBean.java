/*
 * Holds rows for an industry icon list: the JSON constructor makes an industry row (view type 0,
 * id, name, icon), parseList builds those from an array, and newTitleBean makes a title row (view
 * type 1). A title row reuses mName for its text and leaves mId at 0 and mIcon at "".
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 行业资讯的行业: view type 0 an industry, 1 a title row */
public class IndustryMiddleIconListAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    /**
     * From "id"; 0 when missing, and always 0 on a title row.
     */
    public int mId;
    public String mName = "";
    public String mIcon = "";

    public IndustryMiddleIconListAdapterBean() {
    }

    public IndustryMiddleIconListAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mName = JSONUtils.getString(json, "name", "").trim();
        mIcon = JSONUtils.getString(json, "icon", "").trim();
    }

    /**
     * context is not used here; non-object entries are skipped and a null array gives an empty
     * list.
     */
    public static ArrayList<IndustryMiddleIconListAdapterBean> parseList(Context context, JSONArray array) {
        ArrayList<IndustryMiddleIconListAdapterBean> list = new ArrayList<IndustryMiddleIconListAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new IndustryMiddleIconListAdapterBean(item));
                }
            }
        }
        return list;
    }

    /** A title row (view type 1). */
    public static IndustryMiddleIconListAdapterBean newTitleBean(String title) {
        IndustryMiddleIconListAdapterBean bean = new IndustryMiddleIconListAdapterBean();
        // A title row carries its text in mName, so the adapter must check mViewType before
        // treating mName as an industry.
        bean.mViewType = 1;
        bean.mName = title;
        return bean;
    }
}
