/*
 * Turns server JSON into banner beans. parseList walks an array and builds one bean per object
 * entry, and each bean reads its id, picture, target url and title, trimming the strings.
 */
package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 顶部横幅: its picture and the page it opens. */
public class TimelineBannerAdapterBean {
    public int mId;
    public String mBannerPic = "";
    public String mRedirectUrl = "";
    public String mTitle = "";

    public TimelineBannerAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mBannerPic = JSONUtils.getString(json, "pic", "").trim();
        mRedirectUrl = JSONUtils.getString(json, "url", "").trim();
        mTitle = JSONUtils.getString(json, "title", "").trim();
    }

    /**
     * Returns a new list even for a null array. Entries that are not JSON objects are skipped, so
     * the list may be shorter than the array.
     */
    public static ArrayList<TimelineBannerAdapterBean> parseList(JSONArray array) {
        ArrayList<TimelineBannerAdapterBean> list = new ArrayList<TimelineBannerAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new TimelineBannerAdapterBean(item));
                }
            }
        }
        return list;
    }
}
