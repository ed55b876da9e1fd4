/*
 * Holds one row of the industry news list. The JSON constructor fills an article row and leaves
 * mViewType at 0; the int constructor makes the other kinds, whose payloads (banner ads or an
 * inserted ad) are set on the public fields afterwards. parseList and parse build article rows
 * from an array.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.pojos.MarketAdBeans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 行业资讯的一行: an article (view type 0), the banner ads (2) or a border row (3); mInsertMarketAdBean is an ad shown as a row (1) */
public class IndustryNewsAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    /** Same as mViewType. */
    public int viewType;
    public int id;
    public String articleName = "";
    public String articleUrl = "";
    public String pic = "";
    public String source = "";
    public long publishTime;
    /**
     * Used by the banner row (view type 2); null on article rows.
     */
    public MarketAdBeans mBannerMarketAdBeans;
    /**
     * Used by the ad-as-row (view type 1); null on article rows.
     */
    public MarketAdBeans.MarketAdBean mInsertMarketAdBean;

    /**
     * Only the view type is set; the caller fills mBannerMarketAdBeans or mInsertMarketAdBean as
     * the type needs.
     */
    public IndustryNewsAdapterBean(int viewType) {
        mViewType = viewType;
        this.viewType = viewType;
    }

    public IndustryNewsAdapterBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        articleName = JSONUtils.getString(json, "articleName", "").trim();
        articleUrl = JSONUtils.getString(json, "url", "").trim();
        pic = JSONUtils.getString(json, "pic", "").trim();
        source = JSONUtils.getString(json, "source", "").trim();
        // publishTime arrives as a string and is turned into a long by
        // DateFormatter.parseNewsDate; a missing key passes "".
        publishTime = DateFormatter.parseNewsDate(JSONUtils.getString(json, "publishTime", ""));
    }

    public static ArrayList<IndustryNewsAdapterBean> parseList(JSONArray array) {
        ArrayList<IndustryNewsAdapterBean> list = new ArrayList<IndustryNewsAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new IndustryNewsAdapterBean(item));
                }
            }
        }
        return list;
    }

    /**
     * Same as parseList.
     */
    public static ArrayList<IndustryNewsAdapterBean> parse(JSONArray array) {
        return parseList(array);
    }
}
