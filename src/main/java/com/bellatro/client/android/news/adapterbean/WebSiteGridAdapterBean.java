/*
 * Builds the website grid's beans from server JSON arrays.
 */
package com.bellatro.client.android.news.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 行业下的一个资讯网站: id, name and logo */
public class WebSiteGridAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public String mName = "";
    public String mLogo = "";

    public WebSiteGridAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mName = JSONUtils.getString(json, "name", "").trim();
        // Trimming here lets WebSiteGridAdapter treat a whitespace-only logo as absent and use the
        // site logo URL instead.
        mLogo = JSONUtils.getString(json, "logo", "").trim();
    }

    public static ArrayList<WebSiteGridAdapterBean> convert(JSONArray array) {
        // Null input gives an empty list; entries that are not objects are dropped without
        // changing the order of the rest.
        ArrayList<WebSiteGridAdapterBean> list = new ArrayList<WebSiteGridAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new WebSiteGridAdapterBean(item));
                }
            }
        }
        return list;
    }
}
